package com.norletor.homescreen.clientapi;

import android.net.Uri;

/**
 * The home screen's content provider: its shortcut lists (recent files and favourites) and the
 * shortcuts themselves.
 */
public final class HomeScreenContract {
    public static final String AUTHORITY = "com.norletor.homescreen.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri CONTENT_URI_RECENT = Uri.withAppendedPath(CONTENT_URI, "recent");
    public static final Uri CONTENT_URI_FAVOURITES = Uri.withAppendedPath(CONTENT_URI, "favourites");
    public static final Uri CONTENT_URI_SHORTCUTS = Uri.withAppendedPath(CONTENT_URI, "shortcuts");

    private HomeScreenContract() {
    }
}
