// A stand-in for the AIDL interface of the board's widgets service (the common dynamic content
// service, another board app), written from the library's calls. Only in-process binding is
// offered: asInterface hands back the local object, as AIDL's generated code does for a local binder.
package com.norletor.commondynamiccontentservice.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/** The answer to one widget lookup: a bundle of results, or an error message. */
public interface ICDCResults extends IInterface {
    void onResults(Bundle results);

    void onFail(String error);

    abstract class Stub extends Binder implements ICDCResults {
        private static final String DESCRIPTOR = "com.norletor.commondynamiccontentservice.internal.ICDCResults";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICDCResults asInterface(IBinder binder) {
            return binder == null ? null : (ICDCResults) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
