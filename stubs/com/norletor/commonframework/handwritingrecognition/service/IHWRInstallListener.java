// Part of the board's handwriting recognition service interface (an AIDL interface of the
// board's handwriting service, com.norletor.commonframework.handwritingrecognition.service),
// which can't be had here; the Stub binds in-process only.
package com.norletor.commonframework.handwritingrecognition.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHWRInstallListener extends IInterface {
    /** The data holds "localeStatus", the latest LocaleStatus of each language that changed. */
    void onChange(Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements IHWRInstallListener {
        private static final String DESCRIPTOR = "com.norletor.commonframework.handwritingrecognition.service.IHWRInstallListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHWRInstallListener asInterface(IBinder binder) {
            return binder == null ? null : (IHWRInstallListener) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
