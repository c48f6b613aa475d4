package com.norletor.wmb.messagingbus.session;

import com.norletor.wmb.messagingbus.config.DocumentServiceBroker;
import com.norletor.wmb.messagingbus.config.SessionBacker;
import com.norletor.wmb.messagingbus.listeners.SessionEventListener;
import com.norletor.wmb.messagingbus.listeners.StompConnectionListener;
import com.norletor.wmb.messagingbus.model.UserInfo;
import com.norletor.wmb.messagingbus.model.ds.documents.DSLabCSessionData;
import com.norletor.wmb.messagingbus.model.ds.documents.DSLppDocument;
import com.norletor.wmb.messagingbus.model.ds.documents.DSLumioSessionData;
import com.norletor.wmb.messagingbus.model.ds.documents.DSWmbSessionData;
import com.norletor.wmb.messagingbus.providers.SmartIDAuthTokenProvider;
import com.norletor.wmb.messagingbus.services.StompProvider;
import com.norletor.wmb.messagingbus.util.EnvironmentUtility;
import com.norletor.wmb.messagingbus.util.IWebLog;

import org.jdeferred.DoneFilter;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * The {@code DocumentServiceBackedSession} class extends the base Session class and
 * connects through the document service.
 */
public class DocumentServiceBackedSession extends Session {
    private final StompProvider stompProvider;
    private final SmartIDAuthTokenProvider smartIDAuthTokenProvider;
    private DSWmbSessionData sessionDataDoc;

    /**
     * Instantiates a new Session for the document service.
     *
     * @param wmbDomain             The WMB domain, used to pick the document service broker
     * @param sessionId             The session id for the session.
     * @param encodedSessionId      The alternative hashed session id
     * @param shardUrl              The shard url
     * @param databaseName          The db name
     * @param connectionId          The connection id
     * @param creatorUserId         The user id for the user
     * @param discriminator         The discriminator that may or may not be included
     * @param password              The password for the session
     * @param userInfo              The user info
     * @param groupMembers          The group members
     * @param sessionEventListener  Listener for session events
     * @param authTokenProvider     The auth token provider
     * @param sessionFeatures       Session features to declare which operational mechanisms should be utilized
     * @param webLog                The web log for the session
     */
    public DocumentServiceBackedSession(String wmbDomain, String sessionId, String encodedSessionId, String shardUrl, String databaseName, String connectionId, String creatorUserId, String discriminator, String password, UserInfo userInfo, List<UserInfo> groupMembers, SessionEventListener sessionEventListener, SmartIDAuthTokenProvider authTokenProvider, SessionFeatures sessionFeatures, IWebLog webLog) {
        super(wmbDomain, sessionId, encodedSessionId, shardUrl, databaseName, connectionId, creatorUserId, discriminator, password, userInfo, groupMembers, sessionEventListener, authTokenProvider, sessionFeatures, webLog); //NOSONAR
        // The broker is chosen from the environment extracted from wmbDomain. The provider below
        // is bound to that broker's URL for the whole session.
        DocumentServiceBroker broker = DocumentServiceBroker.getByEnvironment(EnvironmentUtility.extractEnvironment(wmbDomain));
        this.stompProvider = new StompProvider(broker.getUrl());
        this.smartIDAuthTokenProvider = authTokenProvider;
    }

    @Override
    public SessionBacker getSessionBacker() {
        return SessionBacker.DocumentService;
    }

    /**
     * Connects to the associated session in document service.
     */
    public void connect() {
        connectToDocumentServiceSynchronous();
        // connectToWmbSessionData checks the connection again, but it returns early here because
        // the connection was just made.
        sessionDataDoc = connectToWmbSessionData(sessionId, shardUrl);
        try {
            // sync declares checked exceptions, so they are rethrown unchecked to keep connect
            // free of checked throws.
            sessionDataDoc.sync();
        } catch(ExecutionException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Disconnects from the session in document service.
     */
    public void disconnect() {
        disconnect(null);
    }

    /**
     * Disconnects from the session in document service.
     *
     * @param listener The listener to listen to disconnection with
     */
    public void disconnect(StompConnectionListener listener) {
        // The session document is detached while the connection is still open, then the STOMP
        // connection is closed. Nulling it lets a later connect build a fresh one.
        if(sessionDataDoc != null) {
            sessionDataDoc.detach();
        }
        sessionDataDoc = null;
        stompProvider.disconnect(listener);
    }

    /**
     * Add connection listener.
     *
     * @param listener The listener to add
     */
    public void addConnectionListener(StompConnectionListener listener) {
        stompProvider.addConnectionListener(listener);
    }

    /**
     * Remove connection listener.
     *
     * @param listener The listener to remove
     */
    public void removeConnectionListener(StompConnectionListener listener) {
        stompProvider.removeConnectionListener(listener);
    }

    /**
     * Clear connection listeners.
     */
    public void clearConnectionListeners() {
        stompProvider.clearConnectionListeners();
    }

    /**
     * Connects to the specific document id using Stomp and the Document Service
     *
     * @param documentId The document id
     * @return DSLppDocument which allows for one to listen to events through document service.
     */
    public DSLppDocument connectToDocument(String documentId) {
        // Each call builds a new document object, and all of them share this session's single
        // provider.
        connectToDocumentServiceSynchronous();
        return new DSLppDocument(stompProvider, sessionId, documentId, shardUrl);
    }

    /**
     * Connects to the LabC session data document of the session.
     *
     * @return DSLabCSessionData which allows for one to listen to events through document service.
     */
    public DSLabCSessionData connectToLabCSessionData() {
        connectToDocumentServiceSynchronous();
        return new DSLabCSessionData(stompProvider, sessionId, shardUrl);
    }

    /**
     * Connects to the Lumio session data document of the session.
     *
     * @return DSLumioSessionData which allows for one to listen to events through document service.
     */
    public DSLumioSessionData connectToLumioSessionData() {
        connectToDocumentServiceSynchronous();
        return new DSLumioSessionData(stompProvider, sessionId, shardUrl);
    }

    private void connectToDocumentServiceSynchronous() {
        // Skipping when already connected avoids fetching a new token. That is why the helpers
        // below can call this freely.
        if(stompProvider.isConnected()) {
            return;
        }
        CompletableFuture<Void> future = connectToDocumentService();
        try {
            // This blocks the calling thread until the token request has been handled and the
            // future completed, normally or exceptionally.
            future.get();
        } catch(ExecutionException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private CompletableFuture<Void> connectToDocumentService() {
        CompletableFuture<Void> future = new CompletableFuture<>();
        // Connect is only issued from the success handler, using the fetched token as the bearer.
        smartIDAuthTokenProvider.getToken()
            .then(
                (DoneFilter<String, Void>) successToken -> {
                    try {
                        stompProvider.connect(successToken);
                    } catch(RuntimeException e) {
                        future.completeExceptionally(e);
                        return null;
                    }
                    future.complete(null);
                    return null;
                }
            )
            .fail(failure -> future.completeExceptionally(new RuntimeException("Auth token request failed: " + failure)));
        return future;
    }

    private DSWmbSessionData connectToWmbSessionData(String sessionId, String firebaseShardUrl) {
        connectToDocumentServiceSynchronous();
        return new DSWmbSessionData(stompProvider, sessionId, firebaseShardUrl);
    }
}
