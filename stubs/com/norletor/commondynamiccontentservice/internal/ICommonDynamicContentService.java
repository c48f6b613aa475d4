// A stand-in for the AIDL interface of the board's widgets service (the common dynamic content
// service, another board app), written from the library's calls. Only in-process binding is
// offered: asInterface hands back the local object, as AIDL's generated code does for a local binder.
package com.norletor.commondynamiccontentservice.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.norletor.commondynamiccontentshared.models.WidgetCapability;

import java.util.List;

/** The widgets service: installs widget packages, lists them and hands out their folders. */
public interface ICommonDynamicContentService extends IInterface {
    /** Answers a bundle with "widgetSourceReference" (JSON), or null when the install failed. */
    void installWidget(String widgetId, String widgetVersion, List<WidgetCapability> hostCapabilities,
                       IWidgetExtractCommand extractCommand, ICommonDynamicContentServiceCallback callback);

    /** Answers a bundle with "widgets" (a JSON list of one manifest), or null. */
    void getWidgetManifest(String widgetId, String widgetVersion, ICommonDynamicContentServiceCallback callback);

    void onWidgetUsed(String widgetId, String widgetVersion);

    /** Answers "version" and "sourcesDir" of the newest installed version that can replace widgetVersion. */
    void getWidgetSourcesDirectory(String widgetId, String widgetVersion, List<WidgetCapability> hostCapabilities,
                                   ICDCResults results);

    /** Answers "metadata", the folder that holds the widget's placeholder image. */
    void getWidgetMetadataDirectory(String widgetId, String widgetVersion, ICDCResults results);

    /** Answers "widgets", a JSON list with the newest installed manifest that can replace widgetVersion. */
    void getWidgetLatestUpdateOrNull(String widgetId, String widgetVersion, List<WidgetCapability> hostCapabilities,
                                     ICDCResults results);

    ICDCListenerHandler addWidgetsManifestListener(IWidgetListListener listener);

    abstract class Stub extends Binder implements ICommonDynamicContentService {
        private static final String DESCRIPTOR = "com.norletor.commondynamiccontentservice.internal.ICommonDynamicContentService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICommonDynamicContentService asInterface(IBinder binder) {
            return binder == null ? null : (ICommonDynamicContentService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
