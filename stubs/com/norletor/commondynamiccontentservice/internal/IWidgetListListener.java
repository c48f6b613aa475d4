// A stand-in for the AIDL interface of the board's widgets service (the common dynamic content
// service, another board app), written from the library's calls. Only in-process binding is
// offered: asInterface hands back the local object, as AIDL's generated code does for a local binder.
package com.norletor.commondynamiccontentservice.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/** Told the installed widgets' manifests ("widgets", a JSON list) on register and on each change. */
public interface IWidgetListListener extends IInterface {
    void onChange(Bundle widgets);

    abstract class Stub extends Binder implements IWidgetListListener {
        private static final String DESCRIPTOR = "com.norletor.commondynamiccontentservice.internal.IWidgetListListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWidgetListListener asInterface(IBinder binder) {
            return binder == null ? null : (IWidgetListListener) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
