// A stand-in for the board's platform library (com.norletor.commonframework), which can't be
// had here: which board user the app runs as, from the platform settings store (by default the
// board's default user, which is also its owner).
package com.norletor.commonframework;

import com.norletor.platformstandin.PlatformSettings;

public final class SMARTUserHandle {
    private SMARTUserHandle() {
    }

    public static boolean isDefaultUser() {
        return PlatformSettings.getBoolean("user.default", true);
    }

    public static boolean isOwnerUser() {
        return PlatformSettings.getBoolean("user.owner", true);
    }
}
