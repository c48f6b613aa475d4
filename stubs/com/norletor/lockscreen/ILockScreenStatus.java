// The board lock screen's service interface (com.norletor.lockscreen, an AIDL interface of a
// board system app), which can't be had here; the Stub binds in-process only.
package com.norletor.lockscreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILockScreenStatus extends IInterface {
    void setStatusCallback(ILockScreenStatusCallback callback) throws RemoteException;

    void removeStatusCallback(ILockScreenStatusCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ILockScreenStatus {
        private static final String DESCRIPTOR = "com.norletor.lockscreen.ILockScreenStatus";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILockScreenStatus asInterface(IBinder binder) {
            return binder == null ? null : (ILockScreenStatus) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
