package com.oplus.egview;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.oplus.egview";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pallDomesticAall";
  public static final String FLAVOR_product = "pall";
  public static final String FLAVOR_region = "domestic";
  public static final String FLAVOR_apilevel = "aall";
  public static final boolean IS_EXP_REGION = false;
}
