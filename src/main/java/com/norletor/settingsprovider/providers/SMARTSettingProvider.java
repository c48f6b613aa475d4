package com.norletor.settingsprovider.providers;

import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;

/**
 * Something that settings fields can be added to: a provider or one of its nested sections.
 */
public interface SMARTSettingProvider {
    FieldInfoResource addField(FieldInfoResource field);

    FieldInfoResource addField(FieldInfo.Type type, String fieldID, int nameRes);

    FieldInfoResource addField(FieldInfo.Type type, String fieldID, int nameRes, int headerRes);
}
