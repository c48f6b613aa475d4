/*
 * Wraps a MessagingBus obtained from MessagingBusProvider and forwards login, logout, session,
 * permacode, password, metadata and tracing calls to it unchanged. One pair of constructors takes
 * a token provider and the other takes anonymous user info; the Firebase domain is null unless
 * given. Session-creating and joining overloads without a SessionFeatures argument build one from
 * the current health-check flag and a SessionBacker that defaults to SessionBacker.Firebase. So
 * enableFirebaseHealthChecks and disableFirebaseHealthChecks only affect calls made after the flag
 * changes.
 */
package com.norletor.wmb.messagingbus;

import android.content.Context;

import com.norletor.wmb.messagingbus.config.SessionBacker;
import com.norletor.wmb.messagingbus.exceptions.WmbApiException;
import com.norletor.wmb.messagingbus.listeners.SessionEventListener;
import com.norletor.wmb.messagingbus.model.PermacodeDescriptor;
import com.norletor.wmb.messagingbus.model.UserInfo;
import com.norletor.wmb.messagingbus.model.config.AnonymousUserInfo;
import com.norletor.wmb.messagingbus.model.responses.RefreshSessionGrantResponse;
import com.norletor.wmb.messagingbus.model.results.CreateAnonymousSessionResult;
import com.norletor.wmb.messagingbus.providers.MessagingBusProvider;
import com.norletor.wmb.messagingbus.providers.SmartIDAuthTokenProvider;
import com.norletor.wmb.messagingbus.session.SessionFeatures;
import com.norletor.wmb.messagingbus.session.WMBSession;
import com.norletor.wmb.messagingbus.util.IWebLog;

import java.util.Map;

import org.jdeferred.Promise;

public class WebMessagingBus {

    /**
     * Set by the constructors; every public method except the two health-check toggles delegates
     * to it.
     */
    private MessagingBus messagingBus;
    /**
     * Starts false; it is copied into each SessionFeatures built in this class, but not into
     * features a caller passes in.
     */
    private boolean isFirebaseHealthChecksEnabled;
    
    /**
     * Token-provider constructor with no Firebase domain.
     */
    public WebMessagingBus(String wmbDomain, Context context, IWebLog webLog, SmartIDAuthTokenProvider tokenProvider) {
        this(wmbDomain, context, webLog, tokenProvider, null);
    }

    /**
     * Anonymous-user constructor with no Firebase domain.
     */
    public WebMessagingBus(String wmbDomain, Context context, IWebLog webLog, AnonymousUserInfo anonymousUserInfo) {
        this(wmbDomain, context, webLog, anonymousUserInfo, null);
    }
    
    
    /**
     * Whether this returns a new bus or one already made is up to MessagingBusProvider.
     */
    public WebMessagingBus(String wmbDomain, Context context, IWebLog webLog, SmartIDAuthTokenProvider tokenProvider, String firebaseDomain) {
        this.messagingBus = MessagingBusProvider.getMessagingBus(wmbDomain, context, webLog, tokenProvider, firebaseDomain);
        this.isFirebaseHealthChecksEnabled = false;
        
    }
    

    /**
     * Same as the token-provider constructor, but the bus comes from getMessagingBusAnonymous with
     * the anonymous user info.
     */
    public WebMessagingBus(String wmbDomain, Context context, IWebLog webLog, AnonymousUserInfo anonymousUserInfo, String firebaseDomain) {
                this.messagingBus = MessagingBusProvider.getMessagingBusAnonymous(wmbDomain, context, webLog, anonymousUserInfo, firebaseDomain);
                this.isFirebaseHealthChecksEnabled = false;
    }
        
    
    /**
     * Returns the bus's own promise; this class caches no login result.
     */
    public Promise<UserInfo, WmbApiException, Void> login() {
        return messagingBus.login();
    }

    public Promise<Object, WmbApiException, Void> logout() {
        return messagingBus.logout();
    }

    public Promise<Boolean, WmbApiException, Void> getFirebaseDiscontinued() {
        return messagingBus.getFirebaseDiscontinued();
    }
    
    /**
     * Same as the SessionBacker overload with SessionBacker.Firebase.
     */
    public Promise<CreateAnonymousSessionResult, WmbApiException, Void> createAnonymousSession(String permacode, String productId, String productVersion, Map<String, String> session, SessionEventListener sessionListener) {
        return this.createAnonymousSession(permacode, productId, productVersion, session,  SessionBacker.Firebase, sessionListener);
    }

    /**
     * Reads the health-check flag at call time. For example, after enableFirebaseHealthChecks a
     * call with SessionBacker.Firebase sends features with health checks on.
     */
    public Promise<CreateAnonymousSessionResult, WmbApiException, Void> createAnonymousSession(String permacode, String productId, String productVersion, Map<String, String> session, SessionBacker sessionBacker, SessionEventListener sessionListener) {
        SessionFeatures sessionFeatures = new SessionFeatures.SessionFeaturesBuilder()
                .firebaseHealthCheckEnabled(isFirebaseHealthChecksEnabled)
                .sessionBacker(sessionBacker)
                .build();
        return messagingBus.createAnonymousSession(permacode, productId, productVersion, session, sessionListener, sessionFeatures);
    }

    /**
     * Passes the caller's SessionFeatures as they are, so neither the flag nor the Firebase
     * default applies.
     */
    public Promise<CreateAnonymousSessionResult, WmbApiException, Void> createAnonymousSession(String permacode, String productId, String productVersion, Map<String, String> session, SessionEventListener sessionListener, SessionFeatures sessionFeatures) {
        return messagingBus.createAnonymousSession(permacode, productId, productVersion, session, sessionListener, sessionFeatures);
    }

    /**
     * Same as the SessionBacker overload with SessionBacker.Firebase.
     */
    public Promise<CreateAnonymousSessionResult, WmbApiException, Void> createAdditionalSession(String permacode, String productId, String productVersion, Map<String, String> session, SessionEventListener sessionListener) {
        return this.createAdditionalSession(permacode, productId, productVersion, session, SessionBacker.Firebase, sessionListener);
    }
    /**
     * Builds features the same way as createAnonymousSession but calls createAdditionalSession on
     * the bus.
     */
    public Promise<CreateAnonymousSessionResult, WmbApiException, Void> createAdditionalSession(String permacode, String productId, String productVersion, Map<String, String> session, SessionBacker sessionBacker, SessionEventListener sessionListener) {
        SessionFeatures sessionFeatures = new SessionFeatures.SessionFeaturesBuilder()
                .firebaseHealthCheckEnabled(isFirebaseHealthChecksEnabled)
                .sessionBacker(sessionBacker)
                .build();
        return messagingBus.createAdditionalSession(permacode, productId, productVersion, session, sessionListener, sessionFeatures);
    }

    public Promise<RefreshSessionGrantResponse, WmbApiException, Void> refreshSessionGrant(String sessionId, String productId, Map<String, String> sessionParams) {
            return messagingBus.refreshSessionGrant(sessionId, productId, sessionParams);
    }

    public String getEnvironment(){
        return messagingBus.getEnvironment();
    }

    public Promise<Void, WmbApiException, Void> revokeSessionGrant(String sessionId) {
        return messagingBus.revokeSessionGrant(sessionId);
    }
    
    /**
     * Joins without a password, with the backer defaulting to SessionBacker.Firebase.
     */
    public Promise<WMBSession, WmbApiException, Void> joinSession(final String permacode, String productId, SessionEventListener sessionListener) {
        return this.joinSession(permacode, productId, SessionBacker.Firebase, sessionListener);
    }

    public Promise<WMBSession, WmbApiException, Void> joinSession(final String permacode, String productId, SessionBacker sessionBacker, SessionEventListener sessionListener) {
        SessionFeatures sessionFeatures = new SessionFeatures.SessionFeaturesBuilder()
                .firebaseHealthCheckEnabled(isFirebaseHealthChecksEnabled)
                .sessionBacker(sessionBacker)
                .build();
        // An empty string, not null, is sent when no password is given.
        return messagingBus.joinSession(permacode, productId,"", sessionListener, sessionFeatures);
    }

    /**
     * Caller-supplied features override the flag; the password is still the empty string.
     */
    public Promise<WMBSession, WmbApiException, Void> joinSession(final String permacode, String productId, SessionEventListener sessionListener, SessionFeatures sessionFeatures) {
        return messagingBus.joinSession(permacode, productId,"", sessionListener, sessionFeatures);
    }


    /**
     * Password variant that defaults the backer to SessionBacker.Firebase.
     */
    public Promise<WMBSession, WmbApiException, Void> joinSession(final String permacode, String productId, String password, SessionEventListener sessionListener) {
        return this.joinSession(permacode, productId, password, SessionBacker.Firebase, sessionListener);
    }

    /**
     * Builds features from the flag at call time and passes the given password unchanged.
     */
    public Promise<WMBSession, WmbApiException, Void> joinSession(final String permacode, String productId, String password, SessionBacker sessionBacker, SessionEventListener sessionListener) {
        SessionFeatures sessionFeatures = new SessionFeatures.SessionFeaturesBuilder()
                .firebaseHealthCheckEnabled(isFirebaseHealthChecksEnabled)
                .sessionBacker(sessionBacker)
                .build();

        return messagingBus.joinSession(permacode, productId, password, sessionListener, sessionFeatures);
    }

    /**
     * Uses the caller's features and password as they are.
     */
    public Promise<WMBSession, WmbApiException, Void> joinSession(final String permacode, String productId, String password, SessionEventListener sessionListener, SessionFeatures sessionFeatures) {
        return messagingBus.joinSession(permacode, productId, password, sessionListener, sessionFeatures);
    }

    /**
     * The iterable goes straight to the bus with no copy or null check here.
     */
    public Promise<Map<String, String>, WmbApiException, Void> evaluatePermacodes(final Iterable<String> permacodes) {
        return messagingBus.evaluatePermacodes(permacodes);
    }

    public Promise<Map<String, String>, WmbApiException, Void> evaluatePermacodesRegion(final Iterable<String> permacodes) {
        return messagingBus.evaluatePermacodesRegion(permacodes);
    }

    public Promise<Map<String, PermacodeDescriptor>, WmbApiException, Void> fetchPermacodeDescriptors(final Iterable<String> permacodes) {
        return messagingBus.fetchPermacodeDescriptors(permacodes);
    }

    public Promise<Boolean, WmbApiException, Void> getAnonymousBlockState(String permacode) {
        return messagingBus.getAnonymousBlockState(permacode);
    }

    public Promise<Void, WmbApiException, Void> setAnonymousBlockState(String permacode, Boolean state) {
        return messagingBus.setAnonymousBlockState(permacode,state);
    }

    public Promise<Boolean, WmbApiException, Void> getPasswordProtectionState(String permacode) {
        return messagingBus.getPasswordProtectionState(permacode);
    }

    public Promise<Void, WmbApiException, Void> setSessionPassword(String permacode,String password) {
        return messagingBus.setSessionPassword(permacode, password);
    }

    public Promise<Void, WmbApiException, Void> deleteSessionPassword(String permacode) {
        return messagingBus.deleteSessionPassword(permacode);
    }

    public Promise<Void, WmbApiException, Void> setPrimaryUserMetadata(String sessionId, Map<String, String> primaryUserMetadata) {
        return messagingBus.setPrimaryUserMetadata(sessionId, primaryUserMetadata);
    }

    public Promise<Map<String, String>, WmbApiException, Void> getPrimaryUserMetadata(String sessionId) {
        return messagingBus.getPrimaryUserMetadata(sessionId);
    }

    /**
     * Read from the bus on each call; this class keeps no user state of its own.
     */
    public UserInfo getPrimaryUserInfo() {
        return messagingBus.getPrimaryUserInfo();
    }

    /**
     * Returns whatever string the bus returns for this key.
     */
    public String enableTracing(String key) {
        return messagingBus.enableTracing(key);
    }

    public String enableTracing() {
        return messagingBus.enableTracing();
    }

    public void disableTracing() {
        messagingBus.disableTracing();
    }

    /**
     * Sessions already created or joined keep the features they were given; only later calls see
     * the new value.
     */
    public void enableFirebaseHealthChecks(){
        this.isFirebaseHealthChecksEnabled = true;
    }

    public void disableFirebaseHealthChecks(){
        this.isFirebaseHealthChecksEnabled = false;
    }

    /**
     * Forwards the flag to the bus; this class keeps no connection state.
     */
    public void enableRealtimeConnection(boolean connected) {
       messagingBus.enableRealtimeConnection(connected);
    }
}
