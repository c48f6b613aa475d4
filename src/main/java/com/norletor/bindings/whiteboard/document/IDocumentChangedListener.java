package com.norletor.bindings.whiteboard.document;

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.PageRecordHandle;

import java.util.UUID;

public interface IDocumentChangedListener {
    /** An annotation was added, changed or removed; the record is null for a removal. */
    void onDocumentChanged(UUID updateSourceId, UUID pageId, UUID annotationId, IAnnotationChangeHint changeHint,
                           AnnotationRecordHandle recordHandle);

    /** A page's own record (title, size, style, background) changed. */
    void onDocumentChanged(UUID updateSourceId, UUID pageId, IPageMetadataChangeHint changeHint, PageRecordHandle recordHandle);
}
