package com.norletor.iq;

import android.content.Context;

import com.norletor.commonframework.hardware.Hardware;

/**
 * The board's hardware description, read through the platform's Hardware values.
 */
public final class Hw {
    private Hw() {
    }

    public static void shared(Context context) {
    }

    public static void shutdown(Context context) {
    }

    /** The description is at hand at once, so the callback runs straight away. */
    public static void ready(Runnable callback) {
        callback.run();
    }

    public static boolean b(String key) {
        return Hardware.boolValue(key);
    }
}
