// A stand-in for the board's platform library (com.norletor.commonframework), which can't be
// had here: the board's iQ Pro mode. iQ Pro is a paid board feature, so this board has none.
package com.norletor.commonframework.iqpro;

import android.content.Context;

public class SMARTIQProManager {
    public SMARTIQProManager(Context context) {
    }

    public boolean isIQProFeatureAvailable() {
        return false;
    }

    public boolean checkIQProLauncherEnabled() {
        return false;
    }
}
