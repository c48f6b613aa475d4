/*
 * Keeps one document in step with a document service through the stomp provider. sync must succeed
 * first: it builds a request from the path prefix that subclasses override, stores the returned
 * object id and content, and subscribes to a change channel whose messages go to the registered
 * listeners. set, update and unset refuse to run until the object id is set; they check and
 * convert the local path and return the reply future. detach undoes sync and also drops every
 * listener.
 */
package com.norletor.wmb.messagingbus.model.ds.documents;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.norletor.wmb.messagingbus.adapters.CalendarTypeAdapter;
import com.norletor.wmb.messagingbus.config.DocumentServiceEndpoint;
import com.norletor.wmb.messagingbus.diagnostics.Tracer;
import com.norletor.wmb.messagingbus.exceptions.DocumentSyncException;
import com.norletor.wmb.messagingbus.exceptions.InvalidPathException;
import com.norletor.wmb.messagingbus.listeners.DocumentChangesListener;
import com.norletor.wmb.messagingbus.model.ds.response.DocumentSyncResponse;
import com.norletor.wmb.messagingbus.model.ds.response.ErrorSocketResponse;
import com.norletor.wmb.messagingbus.model.ds.response.SuccessOrErrorResponse;
import com.norletor.wmb.messagingbus.model.ds.response.UpdateDocumentModel;
import com.norletor.wmb.messagingbus.services.StompProvider;
import com.norletor.wmb.messagingbus.util.DSPathUtility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public class DSDocumentBase {

    protected StompProvider stompProvider;
    protected String sessionId;
    protected String documentId;
    protected String documentType;
    /**
     * Server-side id of the document. It is null until a creating sync succeeds and again after
     * detach, and it gates set, update and unset.
     */
    protected String objectId;
    protected String firebaseShardUrl;
    /**
     * Content from the last creating sync; change messages do not refresh it.
     */
    protected Map<String, Object> content;
    /**
     * Sent as parentId in the sync request, and null when the five-argument constructor is used.
     */
    protected String parentObjectId;

    /**
     * Change endpoints subscribed by sync, kept so that detach can unsubscribe them.
     */
    protected List<DocumentServiceEndpoint> subscriptions;
    /**
     * Each change message is passed to every listener in insertion order.
     */
    protected List<DocumentChangesListener> documentChangesListeners;
    /**
     * A per-instance Gson with a Calendar adapter, used for the copy in content() and for turning
     * untyped replies into DocumentSyncResponse.
     */
    protected final Gson gson;

    public DSDocumentBase(StompProvider stompProvider, String sessionId, String documentId, String documentType, String firebaseShardUrl) {
        this(stompProvider,
                sessionId,
                documentId,
                documentType,
                firebaseShardUrl,
                null);
    }

    public DSDocumentBase(StompProvider stompProvider, String sessionId, String documentId, String documentType, String firebaseShardUrl, String parentObjectId) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Calendar.class, new CalendarTypeAdapter());
        this.gson = gsonBuilder.create();

        this.stompProvider = stompProvider;
        this.sessionId = sessionId;
        this.documentId = documentId;
        this.documentType = documentType;
        this.firebaseShardUrl = firebaseShardUrl;
        this.parentObjectId = parentObjectId;
        this.subscriptions = new ArrayList<>();
        this.documentChangesListeners = new ArrayList<>();
    }


    public StompProvider getStompProvider() {
        return stompProvider;
    }

    public String sessionId() {
        return sessionId;
    }

    public String documentId() {
        return documentId;
    }

    public String objectId() {
        return objectId;
    }

    public String firebaseShardUrl() {
        return firebaseShardUrl;
    }

    public Map<String, Object> content() {
        if (content == null) {
            return null;
        }
        Type type = new TypeToken<Map<String, Object>>(){}.getType();
        // Returns a deep copy made by a JSON round trip, so changes to the result do not touch the
        // stored map. With default Gson settings, a stored 3 comes back as the Double 3.0.
        return gson.fromJson(gson.toJson(content), type);
    }




    //region Document Service Interactions
    public DocumentSyncResponse sync() throws ExecutionException, InterruptedException {
        // The request carries the shard URL, the repository form of this document's prefix,
        // documentId as the logical id, the type and the parent id.
        String repoPath = DSPathUtility.convertFirebasePathIntoUnifiedRepositoryPath(getFirebasePathPrefix());

        Map<String, Object> request = new HashMap<>();
        request.put("shardUrl", firebaseShardUrl);
        request.put("path", repoPath);
        request.put("logicalId", documentId);
        request.put("docType", documentType);
        request.put("parentId", parentObjectId);

        // On a repeat sync the service is asked not to create the document. The method returns the
        // full document but leaves objectId, content and subscriptions as they are, and an error
        // here throws without detaching.
        if (objectId != null) {
            // Sync has been called on an object that is already synced
            Tracer.trace("DSDocumentBase", "sync", String.format("Document %s is already synced with object ID %s. Getting full doc instead.", documentId, this.objectId));
            request.put("createIfNotExists", false);
            // get() blocks until the reply arrives; interruption and failure surface as the
            // declared exceptions.
            SuccessOrErrorResponse asyncResponse = stompProvider.sendAndReceive(DocumentServiceEndpoint.SYNC, request).get();

            if (asyncResponse.isError()) {
                throw new DocumentSyncException(asyncResponse.getErrorResponse().getMessage(), documentId);
            }

            // The success data is untyped, so it is written back to JSON and parsed into the typed
            // response.
            String syncResponseJsonString = gson.toJson(asyncResponse.getSuccessResponse().getData());
            return gson.fromJson(syncResponseJsonString, DocumentSyncResponse.class);
        }

        request.put("defaultDocName", "Unnamed Document");
        // A first sync may create the document, named with the default name.
        request.put("createIfNotExists", true);
        SuccessOrErrorResponse asyncResponse = stompProvider.sendAndReceive(DocumentServiceEndpoint.SYNC, request).get();

        if (asyncResponse.isError()) {
            // A failed first sync detaches, which also removes any listeners added before sync, so
            // they must be added again.
            detach();
            throw new DocumentSyncException(asyncResponse.getErrorResponse().getMessage(), documentId);
        }

        String syncResponseJsonString = gson.toJson(asyncResponse.getSuccessResponse().getData());
        DocumentSyncResponse syncResponse = gson.fromJson(syncResponseJsonString, DocumentSyncResponse.class);
        // From here on set, update and unset are allowed.
        this.objectId = syncResponse.getId();
        this.content = syncResponse.getContent();

        // The change channel is keyed by the server object id, so it can only be subscribed after
        // the reply.
        DocumentServiceEndpoint subscription = DocumentServiceEndpoint.CHANGES(objectId);
        stompProvider.subscribe(subscription, (UpdateDocumentModel updateMessage, ErrorSocketResponse errorMessage) -> {

            // An error message is only traced and is not passed to listeners.
            if (errorMessage != null) {
                Tracer.trace("DSDocumentBase", "sync", String.format("Received error from changes for document %s - %s", documentId, errorMessage.getMessage()));
                return null;
            }

            Tracer.trace("DSDocumentBase", "sync", String.format("Received update for document %s - %s", documentId, updateMessage));
            for (DocumentChangesListener listener : documentChangesListeners) {
                listener.onDocumentChanged(documentId, updateMessage);
            }

            return null;
        }, UpdateDocumentModel.class);
        // Without this record, detach could not unsubscribe the channel.
        subscriptions.add(subscription);

        Tracer.trace("DSDocumentBase", "sync", String.format("Synced document %s", documentId));

        return syncResponse;
    }

    public void detach() {
        // Safe to call before any sync, because the loop then has nothing to unsubscribe.
        for (DocumentServiceEndpoint subscription : subscriptions) {
            stompProvider.unsubscribe(subscription);
        }
        this.subscriptions.clear();
        this.objectId = null;
        this.content = null;
        this.documentChangesListeners.clear();
    }

    /**
     * Throws DocumentSyncException if the document is not synced and InvalidPathException if the
     * path fails validation. It sends the converted local path without the document prefix, plus
     * objectId as documentId. Service errors arrive inside the future and are not thrown.
     */
    public CompletableFuture<SuccessOrErrorResponse> set(String localPath, Object data) {
        if (this.objectId == null) {
            String message = String.format("Document %s is not synced.", documentId);
            Tracer.trace("DSDocumentBase", "set", message);
            throw new DocumentSyncException(message, documentId);
        }

        if (!DSPathUtility.validateFirebasePath(localPath)) {
            Tracer.trace("DSDocumentBase", "set", String.format("Invalid local path %s", localPath));
            throw new InvalidPathException(localPath);
        }

        String convertedRepoPathLocal = DSPathUtility.convertFirebasePathIntoUnifiedRepositoryPath(localPath);

        Map<String, Object> request = new HashMap<>();
        request.put("sessionId", sessionId);
        request.put("shardUrl", firebaseShardUrl);
        request.put("lPath", convertedRepoPathLocal);
        request.put("documentId", objectId);
        request.put("docType", documentType);
        request.put("data", data);

        return stompProvider.sendAndReceive(DocumentServiceEndpoint.SET, request);
    }

    /**
     * Same checks and request as set, sent to the UPDATE endpoint.
     */
    public CompletableFuture<SuccessOrErrorResponse> update(String localPath, Object data) {
        if (this.objectId == null) {
            String message = String.format("Document %s is not synced.", documentId);
            Tracer.trace("DSDocumentBase", "update", message);
            throw new DocumentSyncException(message, documentId);
        }

        if (!DSPathUtility.validateFirebasePath(localPath)) {
            Tracer.trace("DSDocumentBase", "update", String.format("Invalid local path %s", localPath));
            throw new InvalidPathException(localPath);
        }

        String convertedRepoPathLocal = DSPathUtility.convertFirebasePathIntoUnifiedRepositoryPath(localPath);

        Map<String, Object> request = new HashMap<>();
        request.put("sessionId", sessionId);
        request.put("shardUrl", firebaseShardUrl);
        request.put("lPath", convertedRepoPathLocal);
        request.put("documentId", objectId);
        request.put("docType", documentType);
        request.put("data", data);

        return stompProvider.sendAndReceive(DocumentServiceEndpoint.UPDATE, request);
    }

    /**
     * Same checks as set, but the request has no data field and goes to the UNSET endpoint.
     */
    public CompletableFuture<SuccessOrErrorResponse> unset(String localPath) {
        if (this.objectId == null) {
            String message = String.format("Document %s is not synced.", documentId);
            Tracer.trace("DSDocumentBase", "unset", message);
            throw new DocumentSyncException(message, documentId);
        }

        if (!DSPathUtility.validateFirebasePath(localPath)) {
            Tracer.trace("DSDocumentBase", "unset", String.format("Invalid local path %s", localPath));
            throw new InvalidPathException(localPath);
        }

        String convertedRepoPathLocal = DSPathUtility.convertFirebasePathIntoUnifiedRepositoryPath(localPath);

        Map<String, Object> request = new HashMap<>();
        request.put("sessionId", sessionId);
        request.put("shardUrl", firebaseShardUrl);
        request.put("lPath", convertedRepoPathLocal);
        request.put("documentId", objectId);
        request.put("docType", documentType);

        return stompProvider.sendAndReceive(DocumentServiceEndpoint.UNSET, request);
    }

    public void push(String localPath, Object data) {
        // Intentionally a no-op
    }

    public void addChangesListener(DocumentChangesListener listener) {
        // Duplicates are not checked, so a listener added twice gets each change twice.
        this.documentChangesListeners.add(listener);
    }

    public void removeChangesListener(DocumentChangesListener listener) {
        // ArrayList.remove drops only the first matching entry.
        this.documentChangesListeners.remove(listener);
    }
    //endregion

    //region Unified Repository Path Conversion Methods
    public String getFirebasePathPrefix() {
        // The base prefix is the root; subclasses return a path built for their own document.
        return "/";
    }
    //endregion
}
