/*
 * Stand-in for the health service's AIDL interface,
 * com.heytap.databaseengine.apiv2.ISportHealthManager, which no registry serves; written from its
 * caller (ralneRia.health.ReadDataTask). Only the in-process form is given: asInterface returns
 * the service's own Stub when the binder lives in this process, null otherwise.
 */
package com.heytap.databaseengine.apiv2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.heytap.databaseengine.apiv3.DataReadRequest;
import com.heytap.databaseengine.callback.IDataReadResultListener;

public interface ISportHealthManager extends IInterface {
    void readv2(DataReadRequest request, IDataReadResultListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ISportHealthManager {
        private static final String DESCRIPTOR = "com.heytap.databaseengine.apiv2.ISportHealthManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISportHealthManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISportHealthManager ? (ISportHealthManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
