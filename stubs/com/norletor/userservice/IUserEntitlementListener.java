// The board user service's callback interface (com.norletor.userservice, an AIDL interface of
// the board's sign-in app), which can't be had here; the Stub binds in-process only.
package com.norletor.userservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUserEntitlementListener extends IInterface {
    void onUserEntitlementSuccess(UserEntitlement entitlement) throws RemoteException;

    void onUserEntitlementFailed(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements IUserEntitlementListener {
        private static final String DESCRIPTOR = "com.norletor.userservice.IUserEntitlementListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
