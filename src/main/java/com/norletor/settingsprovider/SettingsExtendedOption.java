package com.norletor.settingsprovider;

import java.util.Map;
import java.util.Set;

/**
 * One choice of a field, sent as a row of the field's options cursor.
 */
public interface SettingsExtendedOption {
    Set<String> getKeySet();

    Map<String, Object> serialize();
}
