/*
 * Divides record calls into three groups: page styles, pages with their annotations, and
 * annotations belonging to a page style. Reads return Futures. Only the page calls and the page
 * annotation calls take the undo flag, while the style calls have none.
 */
package com.norletor.bindings.whiteboard.document;

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.AnnotationRecordListHandle;
import com.norletor.bindings.cwbdocument.PageRecordHandle;
import com.norletor.bindings.cwbdocument.PageStyleRecordHandle;
import com.norletor.bindings.whiteboard.IAnnotationList;

import java.util.UUID;
import java.util.concurrent.Future;

/**
 * Reads and writes the document's records in one record version. The flag of the changing calls
 * says whether the change is an undo step.
 */
public interface IDocumentGateway {
    void insertPageStyleRecord(PageStyleRecordHandle record);
    Future<PageStyleRecordHandle> getPageStyleRecord(UUID styleId);
    void removePageStyle(UUID styleId);

    void insertPageRecord(PageRecordHandle record, boolean addToUndoStack);
    Future<PageRecordHandle> getPageRecord(UUID pageId);
    void removePage(UUID pageId, boolean addToUndoStack);
    void updatePageRecordMetadata(UUID pageId, PageRecordHandle record, boolean addToUndoStack);
    /**
     * Takes the page id first and the style id second; both are UUIDs, so swapping them still
     * compiles.
     */
    void changePageStyle(UUID pageId, UUID styleId, boolean addToUndoStack);

    /**
     * Returns a Future<Void> to wait on, as removeAnnotationRecord and clearAnnotationProperty do.
     */
    Future<Void> insertAnnotationRecord(AnnotationRecordHandle record, UUID pageId, boolean addToUndoStack);
    /**
     * Unlike insert and remove, this returns nothing, so a caller has no future to wait on.
     */
    void updateAnnotationRecord(AnnotationRecordHandle record, UUID pageId, boolean addToUndoStack);
    /**
     * Takes the annotation id before the page id.
     */
    Future<Void> removeAnnotationRecord(UUID annotationId, UUID pageId, boolean addToUndoStack);
    /**
     * Takes the page id before the annotation id, the reverse of removeAnnotationRecord; both are
     * UUIDs, so swapping them still compiles.
     */
    Future<AnnotationRecordHandle> getAnnotationRecord(UUID pageId, UUID annotationId);
    Future<AnnotationRecordListHandle> getAnnotationRecords(UUID pageId);
    Future<AnnotationRecordListHandle> getAnnotationTextRecords(UUID pageId);
    /**
     * Takes an array of annotation ids on one page and answers with an IAnnotationList for them.
     */
    Future<IAnnotationList> getAnnotationList(UUID pageId, UUID[] annotationIds);
    /**
     * Removes the property with the given name from one annotation, taking the annotation id
     * before the page id.
     */
    Future<Void> clearAnnotationProperty(UUID annotationId, UUID pageId, String name, boolean addToUndoStack);

    void insertAnnotationRecordForPageStyle(AnnotationRecordHandle record, UUID styleId);
    void updateAnnotationRecordForPageStyle(AnnotationRecordHandle record, UUID styleId);
    void removeAnnotationRecordForPageStyle(UUID annotationId, UUID styleId);

    /** Asked for the pixels of each image that a record of this version shows. */
    void setImageLoadingListener(IImageLoadingListener listener);
}
