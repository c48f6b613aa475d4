package com.norletor.settingsprovider;

import android.net.Uri;

import com.norletor.settingsprovider.fields.VariableFieldAttr;

import java.util.Locale;

/**
 * The URIs of a settings provider: its info, its field list, each field with its options and
 * changing attributes, and validation; fields of a nested section live under sections/<id>.
 */
public final class SettingsProviderContract {
    private SettingsProviderContract() {
    }

    private static Uri.Builder section(Uri base, String sectionID) {
        Uri.Builder builder = base.buildUpon();
        if (sectionID != null) {
            builder.appendPath("sections").appendPath(sectionID);
        }
        return builder;
    }

    public static Uri providerInfoEndpoint(Uri base) {
        return base.buildUpon().appendPath("info").build();
    }

    public static Uri settingListUri(Uri base) {
        return settingListUri(base, null);
    }

    public static Uri settingListUri(Uri base, String sectionID) {
        return section(base, sectionID).appendPath("settings").build();
    }

    public static Uri fieldUri(Uri base, String sectionID, String fieldID) {
        return section(base, sectionID).appendPath("settings").appendPath(fieldID).build();
    }

    /** The field's URI from its full key, "section:field" or a bare field id. */
    public static Uri fieldUri(Uri base, String fieldKey) {
        int colon = fieldKey.indexOf(':');
        return colon < 0 ? fieldUri(base, null, fieldKey)
                : fieldUri(base, fieldKey.substring(0, colon), fieldKey.substring(colon + 1));
    }

    public static Uri fieldOptionsUri(Uri base, String sectionID, String fieldID) {
        return fieldUri(base, sectionID, fieldID).buildUpon().appendPath("options").build();
    }

    public static Uri fieldAttributeURI(Uri base, String sectionID, String fieldID, VariableFieldAttr attr) {
        return fieldUri(base, sectionID, fieldID).buildUpon().appendPath(attr.name().toLowerCase(Locale.ROOT)).build();
    }

    public static Uri validationUri(Uri base, String sectionID) {
        Uri.Builder builder = base.buildUpon().appendPath("validate");
        if (sectionID != null) {
            builder.appendPath(sectionID);
        }
        return builder.build();
    }
}
