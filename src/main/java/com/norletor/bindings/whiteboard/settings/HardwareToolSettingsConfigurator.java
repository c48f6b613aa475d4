/*
 * Turns the hardware pen-pressure flag into whiteboard settings applied through IApplySettings.
 * The constructor builds a HardwareSettingsFacade and copies each flag into a field as its future
 * completes. configure waits, when needed, for the active-pen and pressure futures and then calls
 * doConfigure, which writes the pressure setting and two smoothing settings. destroy calls
 * Hw.shutdown on the context passed to the constructor.
 */
package com.norletor.bindings.whiteboard.settings;

import android.content.Context;

import com.norletor.bindings.iQVersion;
import com.norletor.iq.Hw;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class HardwareToolSettingsConfigurator {
    private static final String LOG_TAG = "Whiteboard";
    private static final String ASP_ENABLE_PRESSURE_SENSITIVE_PEN_FIELD = "Enable Pressure Sensitive Pen";

    Context _appContext;
    iQAdvancedSettingsProvider _advancedSettingsProvider;
    String _touchscreenImpl = "unknown";
    /**
     * This stays false until the facade's future completes; configure also overwrites it from that
     * future before applying.
     */
    boolean _touchscreenPensPressure = false;
    boolean _touchscreenPensActive = false;
    boolean _touchToolsToolSense = false;

    private HardwareSettingsFacade _hardwareSettings;

    public HardwareToolSettingsConfigurator(Context context, iQAdvancedSettingsProvider advancedSettingsProvider) {
        _appContext = context;
        _advancedSettingsProvider = advancedSettingsProvider;
        if (iQVersion.isIQ4()) {
            // This runs before the facade is constructed, and on iQ4 that constructor registers
            // its reads with Hw.ready.
            Hw.shared(_appContext);
        }
        _hardwareSettings = new HardwareSettingsFacade();

        _hardwareSettings.getTouchScreenPensActive().thenAccept(x -> { _touchscreenPensActive = x; });
        _hardwareSettings.getTouchScreenPensPressure().thenAccept(x -> { _touchscreenPensPressure = x; });
        _hardwareSettings.getTouchToolsToolSense().thenAccept(x -> { _touchToolsToolSense = x; });
    }

    public CompletableFuture<Void> configure(IApplySettings settings, Executor executor) {
        CompletableFuture<Void> finished = new CompletableFuture<>();

        // When both futures are already done, the settings are applied on the calling thread and
        // the returned future is already complete when configure returns.
        if(_hardwareSettings.getTouchScreenPensActive().isDone()&& _hardwareSettings.getTouchScreenPensPressure().isDone())
        {
            // exceptionally maps a failed future to false, and getNow(false) then reads the
            // finished value.
            _touchscreenPensPressure = _hardwareSettings.getTouchScreenPensPressure().exceptionally(e -> false).getNow(false);
            doConfigure(settings);
            finished.complete(null);
        } else {
            _hardwareSettings.getTouchScreenPensActive().
                    thenAcceptBothAsync(_hardwareSettings.getTouchScreenPensPressure(), (a,b)->{
                _touchscreenPensPressure = b;
                doConfigure(settings);
                finished.complete(null);
            }, executor).exceptionally(e -> { finished.completeExceptionally(e); return null; });
        }

        return finished;
    }

    void doConfigure(IApplySettings settings) {
        if (iQVersion.isiQ3()) {
            try {
                // On iQ3 the user's advanced setting (default false) counts only when the hardware
                // supports pressure. Hardware true with setting true gives 1; hardware false gives
                // 0 whatever the setting says.
                boolean value = _advancedSettingsProvider.getBooleanSetting(ASP_ENABLE_PRESSURE_SENSITIVE_PEN_FIELD, false);
                if (_touchscreenPensPressure) {
                    settings.applySetting("ENABLE_HW_PEN_PRESSURE_SUPPORT", value ? 1 : 0);
                    android.util.Log.d(LOG_TAG, String.format("iQ Advanced Settings '%s': %b", ASP_ENABLE_PRESSURE_SENSITIVE_PEN_FIELD, value));
                } else {
                    settings.applySetting("ENABLE_HW_PEN_PRESSURE_SUPPORT", 0);
                    android.util.Log.d(LOG_TAG, String.format("iQ Advanced Settings '%s': %b, but hardware pen pressure is not supported, disabling it", ASP_ENABLE_PRESSURE_SENSITIVE_PEN_FIELD, value));
                }
            } catch (Exception e) {
                // A failure here leaves the pressure setting unapplied, but the smoothing settings
                // below still run.
                android.util.Log.d(LOG_TAG, String.format("Unable to obtain iQ Advanced Settings '%s': %s", ASP_ENABLE_PRESSURE_SENSITIVE_PEN_FIELD, e.getMessage()));
            }
        } else {
            // Other versions use the hardware flag directly, with no user setting involved.
            settings.applySetting("ENABLE_HW_PEN_PRESSURE_SUPPORT", _touchscreenPensPressure ? 1 : 0);
            android.util.Log.d(LOG_TAG, String.format("Set ENABLE_HW_PEN_PRESSURE_SUPPORT setting to %b", _touchscreenPensPressure));
        }

        // Both smoothing settings are set to 1 on either branch once the pressure step returns.
        settings.applySetting("ENABLE_HW_PEN_INK_DEFERRED_POINT_SMOOTHING", 1);
        settings.applySetting("ENABLE_FINGER_INK_DEFERRED_POINT_SMOOTHING", 1);
    }

    public void destroy()
    {
        // This runs on any version, including iQ3, where the constructor never called Hw.shared.
        Hw.shutdown(_appContext);
    }
}
