/*
 * Describes a page record: background brush, id, title, size, the page style it follows by id, and
 * a screen shade given as a rectangle, a solid brush and a visibility flag.
 */
package com.norletor.bindings.cwbdocument;

import com.norletor.bindings.smartgraphictypes.RectD;
import com.norletor.bindings.smartgraphictypes.SizeD;

import java.util.UUID;

/** A page record of the whiteboard engine. */
public interface PageRecordHandle extends RecordHandle {
    @Override
    PageRecordHandle clone();

    Brush getBackground();
    void setBackground(Brush value);

    UUID getId();
    void setId(UUID value);

    RectD getScreenShade();
    void setScreenShade(RectD value);
    SolidBrush getScreenShadeBrush();
    void setScreenShadeBrush(SolidBrush value);
    boolean getScreenShadeVisible();

    /** The same as getScreenShadeVisible. */
    default boolean isScreenShadeVisible() {
        return getScreenShadeVisible();
    }
    void setScreenShadeVisible(boolean value);

    SizeD getSize();
    void setSize(SizeD value);

    /**
     * Matches the id of a PageStyleRecordHandle, whose background the pages with that id share.
     */
    UUID getStyleId();
    void setStyleId(UUID value);

    String getTitle();
    void setTitle(String value);
}
