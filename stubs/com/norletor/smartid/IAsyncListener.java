// The board sign-in service's callback interface (com.norletor.smartid, an AIDL interface of the
// board's command service), which can't be had here; the Stub binds in-process only.
package com.norletor.smartid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAsyncListener extends IInterface {
    void onSuccess(String result) throws RemoteException;

    void onError(String error) throws RemoteException;

    abstract class Stub extends Binder implements IAsyncListener {
        private static final String DESCRIPTOR = "com.norletor.smartid.IAsyncListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
