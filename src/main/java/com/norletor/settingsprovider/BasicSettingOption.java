package com.norletor.settingsprovider;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A choice with a value and the label that the Settings app shows for it.
 */
public class BasicSettingOption implements SettingsExtendedOption {
    private final Map<String, Object> columns = new LinkedHashMap<>();

    public BasicSettingOption(String id, Object value) {
        columns.put("id", id);
        columns.put("value", value);
    }

    @Override
    public Set<String> getKeySet() {
        return columns.keySet();
    }

    @Override
    public Map<String, Object> serialize() {
        return columns;
    }
}
