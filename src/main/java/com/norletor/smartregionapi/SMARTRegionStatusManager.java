package com.norletor.smartregionapi;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells listeners when the region service is ready, that is when it reports a region: at once
 * if it does already, else when the region provider next reports a change that gives one.
 */
public class SMARTRegionStatusManager {
    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SMARTRegionStatusManager(Context context) {
        appContext = context.getApplicationContext();
    }

    private boolean isReady() {
        return SMARTRegionManager.querySingleValue(appContext, "region/", "REGION_CODE") != null;
    }

    public void registerStatusListener(final IRegionStatusListener listener) {
        if (isReady()) {
            handler.post(listener::onServiceReady);
            return;
        }
        appContext.getContentResolver().registerContentObserver(SMARTRegionManager.PROVIDER_URI, true,
                new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        if (isReady()) {
                            appContext.getContentResolver().unregisterContentObserver(this);
                            listener.onServiceReady();
                        }
                    }
                });
    }
}
