/*
 * Flags for which of a page's title, size and style changed.
 */
package com.norletor.bindings.whiteboard.document;

public interface IPageMetadataChangeHint {
    boolean isTitleChanged();
    boolean isSizeChanged();
    boolean isStyleChanged();
}
