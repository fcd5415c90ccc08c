// Stand-in for the OEM IPC SDK class com.oplus.epona.Response, written from its callers.
package com.oplus.epona;

public class Response {
}
