// A stand-in for the board's vendor platform class android.os.SysProperties (not in AOSP), which
// can't be had here: system properties, kept in the platform settings store under "sys.<key>".
package android.os;

import com.norletor.platformstandin.PlatformSettings;

public final class SysProperties {
    private SysProperties() {
    }

    public static String getString(String key, String defaultValue) {
        return PlatformSettings.get("sys." + key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return PlatformSettings.getBoolean("sys." + key, defaultValue);
    }

    public static boolean setBoolean(String key, boolean value) {
        PlatformSettings.put("sys." + key, String.valueOf(value));
        return true;
    }
}
