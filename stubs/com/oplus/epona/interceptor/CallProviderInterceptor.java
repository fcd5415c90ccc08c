// Stand-in for the OEM IPC SDK class com.oplus.epona.interceptor.CallProviderInterceptor, written from its callers.
// a hands the response of an intercepted call back to the caller's callback.
package com.oplus.epona.interceptor;

import com.oplus.epona.Call;
import com.oplus.epona.Response;

public class CallProviderInterceptor {

    public static void a(String component, String action, String caller, Call.Callback callback, Response response) {
        if (callback != null) {
            callback.onReceive(response);
        }
    }
}
