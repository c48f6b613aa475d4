/*
 * Adds, removes, updates and checks shortcuts in the list chosen by Where; one update takes an old
 * uri string with new values.
 */
package com.norletor.homescreen.clientapi;

import android.content.ContentValues;
import android.net.Uri;

public interface IHomeScreenAPI {
    Uri insert(ShortcutEntry shortcutEntry, Where where);

    int remove(Uri uri, Where where);

    int remove(ShortcutEntry shortcutEntry, Where where);

    int update(ShortcutEntry shortcutEntry);

    int update(String oldUriString, ContentValues contentValues);

    boolean entryExists(Uri uri, Where where);
}
