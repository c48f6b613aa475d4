package com.norletor.iq;

import android.content.ContentResolver;

/**
 * Android's settings tables (system, secure, global).
 */
public final class AndroidSettings {
    private AndroidSettings() {
    }

    /** Writes one named setting into one of the tables. */
    public interface Wrapper {
        void put(ContentResolver resolver, String name, Object value);
    }
}
