// Stand-in for the OEM IPC SDK class com.oplus.epona.Call, written from its callers.
package com.oplus.epona;

public class Call {

    public interface Callback {
        void onReceive(Response response);
    }
}
