/*
 * A plain mutable record with public fields; a new entry is a FILE shortcut until shortcutType is
 * set.
 */
package com.norletor.homescreen.clientapi;

import android.graphics.Bitmap;

/**
 * One home screen shortcut; null fields are not set.
 */
public class ShortcutEntry {
    public enum ShortcutType {
        FILE(0),
        FOLDER(1),
        APPLICATION(2),
        LINK(3);

        /**
         * getValue returns this fixed number, 0 to 3, so reordering the constants does not change
         * it.
         */
        private final int value;

        ShortcutType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public String mimeType;
    public String name;
    public String previewUri;
    public ShortcutType shortcutType = ShortcutType.FILE;
    public String uri;
    public String appPackage;
    public Long dateModified;
    public String keyUri;
    public Bitmap previewBitmap;
}
