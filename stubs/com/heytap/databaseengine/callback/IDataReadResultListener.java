/*
 * Stand-in for the health service's AIDL callback,
 * com.heytap.databaseengine.callback.IDataReadResultListener, which no registry serves; written
 * from its caller (ralneRia.health.ReadDataTask). Only the in-process form is given: the service
 * and its caller share a process.
 */
package com.heytap.databaseengine.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IDataReadResultListener extends IInterface {
    void onResult(List list, int resultCode, int status) throws RemoteException;

    abstract class Stub extends Binder implements IDataReadResultListener {
        private static final String DESCRIPTOR = "com.heytap.databaseengine.callback.IDataReadResultListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
