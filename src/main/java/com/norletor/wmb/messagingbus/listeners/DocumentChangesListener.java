/*
 * Callback that receives a document id together with the document's new content as an untyped
 * Object.
 */
package com.norletor.wmb.messagingbus.listeners;

public interface DocumentChangesListener {
    void onDocumentChanged(String documentId, Object document);
}
