// Part of the board's handwriting recognition service interface (an AIDL interface of the
// board's handwriting service, com.norletor.commonframework.handwritingrecognition.service),
// which can't be had here; the Stub binds in-process only.
package com.norletor.commonframework.handwritingrecognition.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHWRListenerHandler extends IInterface {
    /** Stops the listener that this handler was returned for. */
    void cancel() throws RemoteException;

    abstract class Stub extends Binder implements IHWRListenerHandler {
        private static final String DESCRIPTOR = "com.norletor.commonframework.handwritingrecognition.service.IHWRListenerHandler";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHWRListenerHandler asInterface(IBinder binder) {
            return binder == null ? null : (IHWRListenerHandler) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
