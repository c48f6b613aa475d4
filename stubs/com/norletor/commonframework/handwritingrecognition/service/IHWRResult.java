// Part of the board's handwriting recognition service interface (an AIDL interface of the
// board's handwriting service, com.norletor.commonframework.handwritingrecognition.service),
// which can't be had here; the Stub binds in-process only.
package com.norletor.commonframework.handwritingrecognition.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHWRResult extends IInterface {
    void onSuccess() throws RemoteException;

    void onFail(String error) throws RemoteException;

    abstract class Stub extends Binder implements IHWRResult {
        private static final String DESCRIPTOR = "com.norletor.commonframework.handwritingrecognition.service.IHWRResult";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHWRResult asInterface(IBinder binder) {
            return binder == null ? null : (IHWRResult) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
