/*
 * Binder interface for pen lock events: each call of onPenLockEvent reports a mode, whether pens
 * are locked to it, and a state.
 */
package com.norletor.iq.touch.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told when the pens are locked to a mode or freed. The Stub serves in-process callers.
 */
public interface IPenLockStatusListener extends IInterface {
    void onPenLockEvent(int mode, boolean lock, int state) throws RemoteException;

    abstract class Stub extends Binder implements IPenLockStatusListener {
        private static final String DESCRIPTOR = "com.norletor.iq.touch.i.IPenLockStatusListener";

        public Stub() {
            // attachInterface registers this object under DESCRIPTOR, which is how asInterface's
            // queryLocalInterface finds it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPenLockStatusListener asInterface(IBinder binder) {
            // Gives null for a null binder, and also for a binder from another process, since no
            // proxy is made.
            return binder == null ? null : (IPenLockStatusListener) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
