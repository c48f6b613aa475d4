/*
 * Decides debug rendering from one advanced setting and sends it to the engine as
 * ENABLE_DEBUG_RENDERING, 1 for on and 0 for off.
 */
package com.norletor.bindings.whiteboard.settings;

import android.content.ContentResolver;

/** Turns the engine's debug drawing on when the board's advanced setting "EnableWhiteboardDebugRendering" is set. */
public class DebugSettingsConfigurator {
    private static final String ASP_DEBUG_RENDERING_FIELD = "EnableWhiteboardDebugRendering";
    private final iQAdvancedSettingsProvider _advancedSettingsProvider;

    public DebugSettingsConfigurator(iQAdvancedSettingsProvider advancedSettingsProvider) {
        _advancedSettingsProvider = advancedSettingsProvider;
    }

    public void configure(ContentResolver contentResolver, IApplySettings settings) {
        boolean enabled;
        // If the provider throws, debug drawing counts as off, the same as the default, and the
        // setting is still applied.
        try {
            enabled = _advancedSettingsProvider.getBooleanSetting(ASP_DEBUG_RENDERING_FIELD, false);
        } catch (Exception e) {
            enabled = false;
        }
        settings.applySetting("ENABLE_DEBUG_RENDERING", enabled ? 1 : 0);
    }
}
