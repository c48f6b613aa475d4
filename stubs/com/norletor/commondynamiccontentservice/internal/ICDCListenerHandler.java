// A stand-in for the AIDL interface of the board's widgets service (the common dynamic content
// service, another board app), written from the library's calls. Only in-process binding is
// offered: asInterface hands back the local object, as AIDL's generated code does for a local binder.
package com.norletor.commondynamiccontentservice.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** A registered listener; cancel() removes it. */
public interface ICDCListenerHandler extends IInterface {
    void cancel();

    abstract class Stub extends Binder implements ICDCListenerHandler {
        private static final String DESCRIPTOR = "com.norletor.commondynamiccontentservice.internal.ICDCListenerHandler";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICDCListenerHandler asInterface(IBinder binder) {
            return binder == null ? null : (ICDCListenerHandler) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
