// A stand-in for the board's vendor platform class android.os.SMARTBuild (not in AOSP), which
// can't be had here: the board's model and firmware build, read from the platform settings store.
package android.os;

import com.norletor.platformstandin.PlatformSettings;

public final class SMARTBuild {
    /** The board model, one of com.norletor.commonframework.ModelType. */
    public static final String MODEL = PlatformSettings.get("build.model", "GENERIC");
    public static final String BUILD_VERSION = PlatformSettings.get("build.version", "0.0.0");

    private SMARTBuild() {
    }

    public static boolean isKashmirK2() {
        return "K2".equals(MODEL);
    }

    public static boolean isKashmirKX() {
        return "KX".equals(MODEL);
    }
}
