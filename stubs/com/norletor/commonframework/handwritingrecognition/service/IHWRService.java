// Part of the board's handwriting recognition service interface (an AIDL interface of the
// board's handwriting service, com.norletor.commonframework.handwritingrecognition.service),
// which can't be had here; the Stub binds in-process only.
package com.norletor.commonframework.handwritingrecognition.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHWRService extends IInterface {
    void getCurrentLocale(IHWRBundleResult resultListener) throws RemoteException;

    void setCurrentLocale(String locale, IHWRResult resultListener) throws RemoteException;

    void getLocalTextDataPath(String locale, IHWRBundleResult resultListener) throws RemoteException;

    void installTextAssets(String locale, IHWRBundleResult resultListener) throws RemoteException;

    void uninstallTextAssets(String locale, IHWRResult resultListener) throws RemoteException;

    void listTextAssets(IHWRBundleResult resultListener) throws RemoteException;

    IHWRListenerHandler addInstallListener(IHWRInstallListener listener) throws RemoteException;

    IHWRListenerHandler addCurrentLocaleListener(IHWRCurrentLocaleListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IHWRService {
        private static final String DESCRIPTOR = "com.norletor.commonframework.handwritingrecognition.service.IHWRService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHWRService asInterface(IBinder binder) {
            // A binder from another process gives null here, whereas AIDL-generated code wraps any
            // binder that isn't local in a Proxy, so callers never get null for it.
            return binder == null ? null : (IHWRService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
