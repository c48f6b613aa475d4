package com.norletor.bindings.whiteboard;

import android.content.SharedPreferences;

import com.norletor.bindings.whiteboard.settings.IApplySettings;

import java.util.Map;

/**
 * Applies the engine settings kept in the app's preferences for debugging: each preference named
 * "cwb.<SETTING>" with an integer, float or text value sets the engine setting SETTING.
 */
public class DebugPreferencesApplier {
    private static final String PREFIX = "cwb.";
    private final IApplySettings _applySettings;
    private final SharedPreferences _preferences;

    public DebugPreferencesApplier(IApplySettings applySettings, SharedPreferences preferences) {
        _applySettings = applySettings;
        _preferences = preferences;
    }

    public void refreshSettings() {
        for (Map.Entry<String, ?> entry : _preferences.getAll().entrySet()) {
            if (!entry.getKey().startsWith(PREFIX)) continue;
            String name = entry.getKey().substring(PREFIX.length());
            Object value = entry.getValue();
            if (value instanceof Integer) _applySettings.applySetting(name, (Integer) value);
            else if (value instanceof Float) _applySettings.applySetting(name, (Float) value);
            else if (value instanceof String) _applySettings.applySetting(name, (String) value);
        }
    }
}
