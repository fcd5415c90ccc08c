/*
 * Holds the identifiers the delegate needs to find and bind the remote service: the two
 * secure-setting keys read by isSupport, and the action, component, package and type put on the
 * bind Intent. Each value is decoded from Base64 into a UTF-8 string once, when the class
 * initializes.
 */
package com.oplus.flashbackmsgsdk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class MonitorConfig {
    public static final String FLASH_VIEW_FEATURE = new String(Base64.decode("Zmxhc2hfdmlld3NfZm9yX2FpcnZpZXdfZW5hYmxl", 0), StandardCharsets.UTF_8);
    public static final String FLASH_VIEW_MSG_FEATURE = new String(Base64.decode("Zmxhc2hfdmlld3NfbXNnX2Zvcl9haXJ2aWV3X2VuYWJsZQ==", 0), StandardCharsets.UTF_8);
    public static final String SERVICE_ACTION = new String(Base64.decode("b3BsdXMuaW50ZW50LmFjdGlvbi5GTEFTSF9WSUVXU19TRVJWSUNF", 0), StandardCharsets.UTF_8);
    public static final String SERVICE_COMPONENT_NAME = new String(Base64.decode("Y29tLm9wbHVzLmZsYXNoYmFjay5zZXJ2aWNlLkZsYXNoVmlld3NTZXJ2aWNl", 0), StandardCharsets.UTF_8);
    public static final String SERVICE_PKG = new String(Base64.decode("Y29tLmFuZHJvaWQuc3lzdGVtdWk=", 0), StandardCharsets.UTF_8);
    public static final String SERVICE_TYPE = new String(Base64.decode("bW9uaXRvcg==", 0), StandardCharsets.UTF_8);
}
