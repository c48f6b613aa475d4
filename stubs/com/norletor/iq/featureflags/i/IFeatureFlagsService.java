// The board's feature-flag service interface (com.norletor.iq.featureflags.i, an AIDL interface
// of a board system service), which can't be had here; the Stub binds in-process only.
package com.norletor.iq.featureflags.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Feature queries and priority overrides behind a Stub.
 */
public interface IFeatureFlagsService extends IInterface {
    boolean isFeatureEnabled(String featureName) throws RemoteException;

    List<FeatureInfo> getOverrideFeatures() throws RemoteException;

    List<FeatureInfo> getAllSupportedFeatures() throws RemoteException;

    void setFeatureInfo(FeatureInfo feature, int priority) throws RemoteException;

    void setFeaturesInfoList(List<FeatureInfo> features, int priority) throws RemoteException;

    void clearFeatureOverride(String featureName, int priority) throws RemoteException;

    abstract class Stub extends Binder implements IFeatureFlagsService {
        private static final String DESCRIPTOR = "com.norletor.iq.featureflags.i.IFeatureFlagsService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null, where generated AIDL code wraps it in a proxy.
         */
        public static IFeatureFlagsService asInterface(IBinder binder) {
            return binder == null ? null : (IFeatureFlagsService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
