/*
 * Exposes three touchscreen capability flags (pen pressure, active pens, tool sense) as futures
 * that start empty and are filled from one of two hardware sources chosen in the constructor. On
 * iQ4 the reads run inside a callback handed to Hw.ready, so the futures stay pending until that
 * callback fires. On other versions they are read synchronously from Hardware with
 * "touchscreen."-prefixed keys before the constructor returns. Callers get the same future
 * instances from the getters and chain on them. A failed read completes its future with false
 * rather than with an exception, so consumers see a plain boolean.
 */
package com.norletor.bindings.whiteboard.settings;

import com.norletor.bindings.iQVersion;
import com.norletor.commonframework.hardware.Hardware;
import com.norletor.iq.Hw;

import java.util.concurrent.CompletableFuture;

/**
 * Facade to shield the whiteboard from iQversion differences in how hardware settings are discovered.
 * iQ3 uses a basic json file version of hw.json
 * iQ4 uses the iq-core hwdata service to provide the hardware specific data.
 */
public class HardwareSettingsFacade {
    private final static String LOG_TAG = "Whiteboard";
    /**
     * One of the read methods below completes each of these futures. CompletableFuture ignores any
     * later complete call, so the first value stored is the one callers see.
     */
    private CompletableFuture<Boolean> _touchscreenPensPressure = new CompletableFuture<>();
    private CompletableFuture<Boolean> _touchscreenPensActive = new CompletableFuture<>();
    private CompletableFuture<Boolean> _touchToolsToolSense = new CompletableFuture<>();

    public HardwareSettingsFacade() {
        // The version check picks both the data source and the key names: iQ4 reads "touch.*" keys
        // through Hw, and other versions read "touchscreen.*" keys through Hardware.
        if (iQVersion.isIQ4()) {
            // Reading waits until Hw signals readiness, so on iQ4 the getters may hand out futures
            // that are still pending.
            Hw.ready(() -> {
                android.util.Log.w(LOG_TAG, "Reading hardware settings from iq-core hwdata service");
                readSettingsFromHardwareJson();
            });

        } else {
            android.util.Log.w(LOG_TAG, "Reading hardware settings from iQ3 hw.json");
            readSettingsFromLegacyHardwareJson();
        }

    }

    public CompletableFuture<Boolean> getTouchScreenPensPressure() {
        return _touchscreenPensPressure;
    }

    public CompletableFuture<Boolean> getTouchScreenPensActive() {
        return _touchscreenPensActive;
    }

    public CompletableFuture<Boolean> getTouchToolsToolSense() {
        return _touchToolsToolSense;
    }

    private void readSettingsFromLegacyHardwareJson() {
        // Each flag has its own try block, so a failure on one key still lets the following keys
        // be read.
        try {
            _touchscreenPensPressure.complete(Hardware.boolValue("touchscreen.pens.pressure"));
            // getNow(false) returns the value completed on the line above; the false default
            // applies only to a future that is still pending.
            android.util.Log.d(LOG_TAG, String.format("Hardware Values: %s: %b", "touchscreen.pens.pressure", _touchscreenPensPressure.getNow(false)));
        } catch (Exception e) {
            // If the exception came from the log call after a successful complete, this
            // complete(false) does nothing and the value that was read stays.
            _touchscreenPensPressure.complete(false);
            android.util.Log.e(LOG_TAG, String.format("Unable to obtain '%s' Hardware value: %s", "touchscreen.pens.pressure", e.getMessage()));
        }
        try {
            _touchscreenPensActive.complete(Hardware.boolValue("touchscreen.pens.active"));
            android.util.Log.d(LOG_TAG, String.format("Hardware Values: %s: %b", "touchscreen.pens.active", _touchscreenPensActive.getNow(false)));
        } catch (Exception e) {
            _touchscreenPensActive.complete(false);
            android.util.Log.e(LOG_TAG, String.format("Unable to obtain '%s' Hardware value: %s", "touchscreen.pens.active", e.getMessage()));
        }
        try {
            _touchToolsToolSense.complete(Hardware.boolValue("touchscreen.tools.tool_sense"));
            android.util.Log.d(LOG_TAG, String.format("Hardware Values: %s: %b", "touchscreen.tools.tool_sense", _touchToolsToolSense.getNow(false)));
        } catch (Exception e) {
            _touchToolsToolSense.complete(false);
            android.util.Log.e(LOG_TAG, String.format("Unable to obtain '%s' Hardware value: %s", "touchscreen.tools.tool_sense", e.getMessage()));
        }
    }

    private void readSettingsFromHardwareJson() {
        try {
            // The value is held in a local so that the log shows exactly what was passed to
            // complete.
            var boolValue = Hw.b("touch.pens.pressure");
            _touchscreenPensPressure.complete(boolValue);
            android.util.Log.d(LOG_TAG, String.format("Hardware Values: %s: %b", "touch.pens.pressure", boolValue));
        } catch (Exception e) {
            _touchscreenPensPressure.complete(false);
            android.util.Log.e(LOG_TAG, String.format("Unable to obtain '%s' Hardware value: %s", "touch.pens.pressure", e.getMessage()));
        }
        try {
            var boolValue = Hw.b("touch.pens.active");
            _touchscreenPensActive.complete(boolValue);
            android.util.Log.d(LOG_TAG, String.format("Hardware Values: %s: %b", "touch.pens.active", boolValue));
        } catch (Exception e) {
            _touchscreenPensActive.complete(false);
            android.util.Log.e(LOG_TAG, String.format("Unable to obtain '%s' Hardware value: %s", "touch.pens.active", e.getMessage()));
        }
        try {
            var boolValue = Hw.b("touch.tools.tool_sense");
            _touchToolsToolSense.complete(boolValue);
            android.util.Log.d(LOG_TAG, String.format("Hardware Values: %s: %b", "touch.tools.tool_sense", boolValue));
        } catch (Exception e) {
            _touchToolsToolSense.complete(false);
            android.util.Log.e(LOG_TAG, String.format("Unable to obtain '%s' Hardware value: %s", "touch.tools.tool_sense", e.getMessage()));
        }
    }
}
