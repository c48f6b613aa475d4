package com.norletor.iq.touch.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The entry point that the touch service binds clients through. The Stub serves in-process callers.
 */
public interface ITouchUserService extends IInterface {
    /** The binder of the touch service itself. */
    IBinder getService() throws RemoteException;

    abstract class Stub extends Binder implements ITouchUserService {
        private static final String DESCRIPTOR = "com.norletor.iq.touch.i.ITouchUserService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITouchUserService asInterface(IBinder binder) {
            return binder == null ? null : (ITouchUserService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
