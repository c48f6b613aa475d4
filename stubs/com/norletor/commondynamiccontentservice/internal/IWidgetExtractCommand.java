// A stand-in for the AIDL interface of the board's widgets service (the common dynamic content
// service, another board app), written from the library's calls. Only in-process binding is
// offered: asInterface hands back the local object, as AIDL's generated code does for a local binder.
package com.norletor.commondynamiccontentservice.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** The host app's own extraction of a widget that its document carries, into destinationDir. */
public interface IWidgetExtractCommand extends IInterface {
    void extract(String destinationDir, ICDCResults installWidgetListener);

    abstract class Stub extends Binder implements IWidgetExtractCommand {
        private static final String DESCRIPTOR = "com.norletor.commondynamiccontentservice.internal.IWidgetExtractCommand";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWidgetExtractCommand asInterface(IBinder binder) {
            return binder == null ? null : (IWidgetExtractCommand) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
