package com.norletor.iq.toolexplorer.providers;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Rows of stamp graphic metadata; hasGraphicDimensions tells whether the query asked for the
 * graphic dimension columns.
 */
public class StampGraphicQueryCursor extends CursorWrapper {
    private final boolean hasGraphicDimensions;

    public StampGraphicQueryCursor(Cursor cursor, boolean hasGraphicDimensions) {
        super(cursor);
        this.hasGraphicDimensions = hasGraphicDimensions;
    }

    public boolean hasGraphicDimensions() {
        return hasGraphicDimensions;
    }
}
