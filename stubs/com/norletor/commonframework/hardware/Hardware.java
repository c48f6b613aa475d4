// A stand-in for the board's platform library (com.norletor.commonframework), which can't be
// had here: the board's hardware capabilities, from the platform settings store under
// "hardware.<name>" (none by default: a plain touch screen).
package com.norletor.commonframework.hardware;

import com.norletor.platformstandin.PlatformSettings;

public final class Hardware {
    private Hardware() {
    }

    public static boolean boolValue(String name) {
        return PlatformSettings.getBoolean("hardware." + name, false);
    }
}
