package com.norletor.settingsprovider.lockdown;

import android.content.Context;
import android.provider.Settings;

/**
 * Whether the board's settings are locked down, as the board's settings app records it.
 */
public final class LockdownSharedData {
    static final String LOCKDOWN_ACTIVE = "smart_settings_lockdown_active";

    private LockdownSharedData() {
    }

    public static boolean isLocked(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), LOCKDOWN_ACTIVE, 0) != 0;
    }
}
