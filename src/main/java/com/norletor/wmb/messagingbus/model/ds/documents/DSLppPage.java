/*
 * Page of a document. Its logical id joins the document id and page id with an underscore, and its
 * prefix is built from spaces, the document id, pages and the page id.
 */
package com.norletor.wmb.messagingbus.model.ds.documents;

import com.norletor.wmb.messagingbus.services.StompProvider;
import com.norletor.wmb.messagingbus.util.DSPathUtility;

public class DSLppPage extends DSDocumentBase {

    private String pageId;
    private String firebaseDocumentId;
    private DSLppDocument doc;


    public DSLppPage(StompProvider stompProvider, String sessionId, String documentId, String pageId, String firebaseShardUrl, DSLppDocument doc) {
        // Ids "d1" and "p2" give the logical id "d1_p2". The parent id is copied from doc now, and
        // a null doc throws NullPointerException.
        super(stompProvider, sessionId, documentId + "_" + pageId, "lppPage", firebaseShardUrl, doc.objectId);
        this.pageId = pageId;
        // Keeps the plain document id, such as "d1", because the prefix needs it without the page
        // suffix.
        this.firebaseDocumentId = documentId;
        this.doc = doc;
    }

    //region Unified Repository Path Conversion Methods
    @Override
    public String getFirebasePathPrefix() {
        return DSPathUtility.buildFirebasePath("spaces", sessionId, firebaseDocumentId, "pages", pageId);
    }
    //endregion


}
