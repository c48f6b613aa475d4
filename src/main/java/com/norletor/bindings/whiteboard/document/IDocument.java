package com.norletor.bindings.whiteboard.document;

import android.graphics.Bitmap;

import java.util.UUID;

/** The whiteboard engine's document: its pages, page styles and annotations. */
public interface IDocument {
    /** The source id of changes made by this process. */
    UUID InternalUpdateSourceId = new UUID(0, 1);
    /** The source id of changes that came from outside, such as another participant. */
    UUID ExternalUpdateSourceId = new UUID(0, 2);

    /** The gateway that reads and writes records of the given raw record version (1 or 2). */
    IDocumentGateway getDocumentGateway(int recordVersion);

    /** The gateway of the newest record version. */
    IDocumentGateway getDocumentGateway();

    ICommandManager getCommandManager();

    IPageScaler getPageScaler();

    /** Adds a pattern that pattern brushes fill with, in the order they are added. */
    void addBrushPattern(Bitmap pattern);

    /** Reports changes as records of the given raw record version. */
    void setDocumentChangedListener(IDocumentChangedListener listener, int recordVersion);
}
