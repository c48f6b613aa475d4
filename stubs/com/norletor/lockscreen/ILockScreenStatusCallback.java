// The board lock screen's callback interface (com.norletor.lockscreen, an AIDL interface of a
// board system app), which can't be had here; the Stub binds in-process only.
package com.norletor.lockscreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILockScreenStatusCallback extends IInterface {
    void onLockScreenStatusChange(boolean isShowing) throws RemoteException;

    abstract class Stub extends Binder implements ILockScreenStatusCallback {
        private static final String DESCRIPTOR = "com.norletor.lockscreen.ILockScreenStatusCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILockScreenStatusCallback asInterface(IBinder binder) {
            return binder == null ? null : (ILockScreenStatusCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
