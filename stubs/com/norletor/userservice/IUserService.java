// The board user service's interface (com.norletor.userservice, an AIDL interface of the board's
// sign-in app), which can't be had here; the Stub binds in-process only.
package com.norletor.userservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUserService extends IInterface {
    void getEntitlementCached(IUserEntitlementListener listener, long timeoutMillis) throws RemoteException;

    abstract class Stub extends Binder implements IUserService {
        private static final String DESCRIPTOR = "com.norletor.userservice.IUserService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUserService asInterface(IBinder binder) {
            return binder == null ? null : (IUserService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
