/*
 * Unchecked exception that extends RuntimeException directly rather than WmbException, and pairs a
 * message with a document id that getDocumentId returns.
 */
package com.norletor.wmb.messagingbus.exceptions;

public class DocumentSyncException extends RuntimeException {

    private String documentId;

    public DocumentSyncException(String message, String documentId) {
        super(message);
        this.documentId = documentId;
    }

    public String getDocumentId() {
        return documentId;
    }
}
