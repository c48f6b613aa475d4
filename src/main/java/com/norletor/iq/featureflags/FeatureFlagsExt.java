/*
 * Adds override and bulk feature-flag calls to FeatureFlagsManager, each run as a stage on the
 * future from connectToService so it waits for the binding. Values are converted between the
 * public FeatureInfo and the service's i.FeatureInfo. A RemoteException goes to onRemoteException,
 * which in the base class drops the connection and throws, so the returned future completes
 * exceptionally. The class also owns a HandlerThread started in the constructor and quit in close.
 */
package com.norletor.iq.featureflags;

import android.content.Context;
import android.os.HandlerThread;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public class FeatureFlagsExt extends FeatureFlagsManager {

    private final HandlerThread mHandlerThread;

    public FeatureFlagsExt(Context context) {
        super(context);
        mHandlerThread = new HandlerThread(getClass().getSimpleName());
        mHandlerThread.start();
    }

    @Override
    public void close() {
        try {
            super.close();
        } finally {
            // Placed in finally so the thread is quit even when super.close throws.
            mHandlerThread.quitSafely();
        }
    }

    public CompletableFuture<List<FeatureInfo>> getOverrideFeatures() {
        return connectToService().thenApply(service -> {
            try {
                return service.getOverrideFeatures().stream().map(FeatureFlagsExt::fromAIDLFeatureInfo).collect(Collectors.toList());
            } catch (RemoteException e) {
                onRemoteException(e);
                // Reached only if an override of onRemoteException returns normally; the caller
                // then gets an empty list.
                return new ArrayList<>();
            }
        });
    }

    public CompletableFuture<List<FeatureInfo>> getAllSupportedFeatures() {
        return connectToService().thenApply(service -> {
            try {
                return service.getAllSupportedFeatures().stream().map(FeatureFlagsExt::fromAIDLFeatureInfo).collect(Collectors.toList());
            } catch (RemoteException e) {
                onRemoteException(e);
                return new ArrayList<>();
            }
        });
    }

    public CompletableFuture<Void> setFeatureInfo(FeatureInfo feature, Priority priority) {
        return connectToService().thenAccept(service -> {
            try {
                service.setFeatureInfo(FeatureFlagsExt.toAIDLFeatureInfo(feature), priority.getValue());
            } catch (RemoteException e) {
                onRemoteException(e);
            }
        });
    }

    public CompletableFuture<Void> setFeaturesInfoList(List<FeatureInfo> features, Priority priority) {
        return connectToService().thenAccept(service -> {
            try {
                // A null list is passed to the service as null rather than mapped.
                service.setFeaturesInfoList(features == null ? null : features.stream()
                                .map(FeatureFlagsExt::toAIDLFeatureInfo).collect(Collectors.toList()),
                        priority.getValue());
            } catch (RemoteException e) {
                onRemoteException(e);
            }
        });
    }

    public CompletableFuture<Void> clearFeatureOverride(String featureName, Priority priority) {
        return connectToService().thenAccept(service -> {
            try {
                service.clearFeatureOverride(featureName, priority.getValue());
            } catch (RemoteException e) {
                onRemoteException(e);
            }
        });
    }

    private static com.norletor.iq.featureflags.i.FeatureInfo toAIDLFeatureInfo(FeatureInfo f) {
        var featureInfo = new com.norletor.iq.featureflags.i.FeatureInfo();
        // Only name and enabled are copied; needRestart is not set here.
        featureInfo.name = f.name;
        featureInfo.enabled = f.enabled;
        return featureInfo;
    }

    private static FeatureInfo fromAIDLFeatureInfo(com.norletor.iq.featureflags.i.FeatureInfo f) {
        // Carries name, enabled and needRestart over from the service's type.
        return new FeatureInfo(f.name, f.enabled, f.needRestart);
    }
}
