package com.norletor.iq.touch.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told of pen tray events: a pen lifted or put back, a tray button pressed. The Stub serves in-process callers.
 */
public interface IPenTrayEventListener extends IInterface {
    void onPenTrayEvent(int trayEvent, int trayId, int penSlot, boolean pressed, int pressure) throws RemoteException;

    abstract class Stub extends Binder implements IPenTrayEventListener {
        private static final String DESCRIPTOR = "com.norletor.iq.touch.i.IPenTrayEventListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPenTrayEventListener asInterface(IBinder binder) {
            return binder == null ? null : (IPenTrayEventListener) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
