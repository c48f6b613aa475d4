// A stand-in for the board's platform library (com.norletor.commonframework), which can't be
// had here: the board's beta features, from the platform settings store under "beta.<name>"
// (all off by default).
package com.norletor.commonframework.beta;

import android.content.Context;
import android.os.Handler;

import com.norletor.platformstandin.PlatformSettings;

public final class BetaFeatureHelper {
    public interface FeatureObserver {
        void onFeatureChanged(String name, boolean isEnabled, boolean isInitialValue);
    }

    private BetaFeatureHelper() {
    }

    public static boolean isFeatureEnabled(Context context, String name) {
        return PlatformSettings.getBoolean("beta." + name, false);
    }

    /** Reports the feature's current state on the handler; the stand-in's features don't change. */
    public static void observeFeature(Context context, final String name, Handler handler, final FeatureObserver observer) {
        final boolean enabled = isFeatureEnabled(context, name);
        handler.post(new Runnable() {
            @Override
            public void run() {
                observer.onFeatureChanged(name, enabled, true);
            }
        });
    }
}
