/*
 * Document whose logical id is passed in unchanged, with a prefix built from spaces, the session
 * id and that id. It hands out page documents linked to itself.
 */
package com.norletor.wmb.messagingbus.model.ds.documents;

import com.norletor.wmb.messagingbus.services.StompProvider;
import com.norletor.wmb.messagingbus.util.DSPathUtility;

public class DSLppDocument extends DSDocumentBase {
    public DSLppDocument(StompProvider stompProvider, String sessionId, String documentId, String firebaseShardUrl) {
        super(stompProvider, sessionId, documentId, "lppDocument", firebaseShardUrl);
    }

    //region Unified Repository Path Conversion Methods
    @Override
    public String getFirebasePathPrefix() {
        return DSPathUtility.buildFirebasePath("spaces", sessionId, documentId);
    }
    //endregion


    public DSLppPage connectToPage(String pageId) {
        // The page reads this document's objectId while it is being constructed, so sync this
        // document first or the page's parent id stays null.
        return new DSLppPage(stompProvider, sessionId, documentId, pageId, firebaseShardUrl, this);
    }
}
