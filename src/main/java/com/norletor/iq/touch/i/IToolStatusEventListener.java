/*
 * Declares the callback for tool status and a Stub that is itself a Binder. The Stub is attached
 * under its descriptor so that a local lookup finds it.
 */
package com.norletor.iq.touch.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told of the status of each tool that the touch service knows. The Stub serves in-process callers.
 */
public interface IToolStatusEventListener extends IInterface {
    void onToolStatusEvent(String toolId, String toolName, String toolStatus, int toolType, int penSlot, boolean pressed) throws RemoteException;

    abstract class Stub extends Binder implements IToolStatusEventListener {
        private static final String DESCRIPTOR = "com.norletor.iq.touch.i.IToolStatusEventListener";

        public Stub() {
            // Attaching in the constructor is what lets asInterface hand back this same object.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a null binder, and also for a binder that has no local interface attached
         * under this descriptor.
         */
        public static IToolStatusEventListener asInterface(IBinder binder) {
            return binder == null ? null : (IToolStatusEventListener) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
