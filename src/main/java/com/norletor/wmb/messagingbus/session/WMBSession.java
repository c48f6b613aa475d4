package com.norletor.wmb.messagingbus.session;

import com.google.firebase.database.DatabaseReference;
import com.norletor.wmb.messagingbus.events.ConnectionEvent;
import com.norletor.wmb.messagingbus.events.FirebaseAuthenticationEvent;
import com.norletor.wmb.messagingbus.events.FirebaseShardStatusEvent;
import com.norletor.wmb.messagingbus.exceptions.WmbApiException;
import com.norletor.wmb.messagingbus.listeners.SessionEventListener;
import com.norletor.wmb.messagingbus.model.SharedData;
import com.norletor.wmb.messagingbus.model.UserInfo;

import java.util.List;
import java.util.Map;

import org.jdeferred.Promise;

/**
 * Contract for one messaging-bus session. Most operations return jdeferred promises, so results
 * and failures arrive through done and fail callbacks rather than as return values.
 */
public interface WMBSession {

    String getUserId();

    String getPassword();

    String getUserName();

    SessionFeatures getSessionFeatures();

    Promise<String, WmbApiException, Void> getPermacode();

    /**
     * Gets the creator of the session.
     * @return The creator of the session.
     */
    String getCreator();

    /**
     * Gets the discriminator of the session.
     * @return The discriminator of the session.
     */
    String getDiscriminator();

    /**
     * Gets the user roles of the session.
     * @return The user roles for the current user.
     */
    List<String> getUserRoles();

    /**
     * Gets whether the current user is an active member of the session
     * @return Whether the user is an active member of the session
     */
    boolean isUserInSession();

    /**
     * Gets the firebase shard that is backing this session.
     * @return The firebase shard that is backing this session.
     */
    String getShardUrl();

    /**
     * Gets the session event listener associated with this session.
     * @return The session event listener associated with this session.
     */
    SessionEventListener getSessionEventListener ();

    /**
     * Gets the name of the database associated with this session.
     * @return The name of the database associated with this session.
     */
    String getDatabaseName ();

    /**
     * This creates the session.
     */
    Promise<WMBSession, Throwable, Void> initialise ();

    /**
     * Unlike initialise, this returns nothing: the database name, creator, user and roster are
     * passed in directly.
     */
    void reinstitute(String databaseName, String creator, String userEid, List<UserInfo> roster, SessionEventListener sessionEventListener);

    Promise<String, WmbApiException, Void> refreshPermacode();

    Promise<Void, WmbApiException, Void> setPermacodeDescriptor(final String encodedSessionId, final String descriptor);

    Promise<String, WmbApiException, Void> setPermacodeMetadata(final String encodedSessionId, final String metadata);

    Promise<String, WmbApiException, Void> fetchPermacodeMetadata(final String encodedSessionId);

    Promise<String, WmbApiException, Void> resolvePermacode(final String permacode);

    Promise<Void, WmbApiException, Void> sendMessage(String recipient, String message);

    Promise<Void, WmbApiException, Void> leave();

    Promise<Void, WmbApiException, Void> remove();

    Promise<Void, WmbApiException, Void> refresh();

    boolean isDisposed();

    /**
     * Gets the list of members in this session.
     *
     * @return The list of members in this session.
     */
    List<UserInfo> getMembers();

    /**
     * The list to search is a parameter, so the lookup is not tied to getMembers().
     */
    UserInfo getMember (String uid, List<UserInfo> list);

    Promise<Void, WmbApiException, Void> removeMember (final String membersUserEid);

    /**
     * Gets the session identifier.
     * @param encoded flag to return the encoded version of the session id
     * @return The session identifier, encoded if requested.
     */
    String getSessionId(final boolean encoded);

    /**
     * Gets the session prefix.
     * @return The session prefix.
     */
    String getSessionPrefix();

    Promise<DatabaseReference, WmbApiException, Void> getCollaborationSpace (final String spaceName);

    Promise<Void, WmbApiException, Void> setSharedData(final String name, final String value);

    Map<String, SharedData> getAllSharedData();

    SharedData getSharedData(final String key);

    Promise<Void, WmbApiException, Void> waitOnDeleted ();

    Promise<Void, WmbApiException, Void> waitOnUserDetached ();

    /**
     * Returns a raw Promise, so the compiler cannot check the types of its done or fail values.
     */
    Promise detachCurrentUser(final String encodedSessionId);

    Promise<Void, WmbApiException, Void> sendMessageToUser (String uid, String messageType, String message);

    Promise restoreCollaborationSpace (String spaceName, String annotationUrl);

    Promise restoreCollaborationState (String spaceName, String contentId, String stateId, String location);

    Promise saveCollaborationSpace (String spaceName, String annotationUrl);

    Promise saveCollaborationState(String spaceName, String contentId, String stateId, String location);

    /**
     * These callbacks return void, so callers cannot observe or wait on any work they start.
     */
    void onAuthenticationUpdated(final FirebaseAuthenticationEvent e);

    void onConnectionUpdated(final ConnectionEvent e);

    void onShardServiceStatusUpdated(FirebaseShardStatusEvent e);

}
