package com.norletor.bindings.whiteboard.settings;

/** Sets one engine setting by its name; the code says whether the engine took it. */
public interface IApplySettings {
    SettingsCode applySetting(String name, int value);
    SettingsCode applySetting(String name, float value);
    SettingsCode applySetting(String name, String value);
}
