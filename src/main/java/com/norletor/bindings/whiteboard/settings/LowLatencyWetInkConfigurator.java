package com.norletor.bindings.whiteboard.settings;

/** Sets whether the engine leaves the leading edge of ink to the wet ink overlay, from the board's advanced setting "EnableLowLatencyInk". */
public class LowLatencyWetInkConfigurator {
    private static final String ASP_LOW_LATENCY_INK_FIELD = "EnableLowLatencyInk";
    private final iQAdvancedSettingsProvider _advancedSettingsProvider;

    public LowLatencyWetInkConfigurator(iQAdvancedSettingsProvider advancedSettingsProvider) {
        _advancedSettingsProvider = advancedSettingsProvider;
    }

    public void configure(IApplySettings settings) {
        boolean enabled;
        try {
            enabled = _advancedSettingsProvider.getBooleanSetting(ASP_LOW_LATENCY_INK_FIELD, true);
        } catch (Exception e) {
            enabled = true;
        }
        settings.applySetting("ENABLE_LOW_LATENCY_WET_INK", enabled ? 1 : 0);
    }
}
