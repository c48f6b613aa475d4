// A stand-in for the AIDL interface of the board's widgets service (the common dynamic content
// service, another board app), written from the library's calls. Only in-process binding is
// offered: asInterface hands back the local object, as AIDL's generated code does for a local binder.
package com.norletor.commondynamiccontentservice.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/** The answer to an install or manifest request; null when it failed. */
public interface ICommonDynamicContentServiceCallback extends IInterface {
    void onResult(Bundle result);

    abstract class Stub extends Binder implements ICommonDynamicContentServiceCallback {
        private static final String DESCRIPTOR = "com.norletor.commondynamiccontentservice.internal.ICommonDynamicContentServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICommonDynamicContentServiceCallback asInterface(IBinder binder) {
            return binder == null ? null : (ICommonDynamicContentServiceCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
