/*
 * Starts an anonymous session on the web messaging bus under this session's id. It passes fixed
 * client strings, the shared RESOURCES, the session listener, and a feature set with presence
 * enabled, and returns the pending promise.
 */
package com.norletor.commonplayer.authwmbsdk

import com.norletor.wmb.messagingbus.exceptions.WmbApiException
import com.norletor.wmb.messagingbus.model.results.CreateAnonymousSessionResult
import com.norletor.wmb.messagingbus.session.SessionFeatures

import org.jdeferred.Promise

internal fun WmbSession.createAnonymousSessionPromise(): Promise<CreateAnonymousSessionResult, WmbApiException, Void?> {
    return webMessagingBus.createAnonymousSession(
        sessionId,
        "player_embedded",
        "slso",
        RESOURCES,
        listener,
        SessionFeatures.SessionFeaturesBuilder()
            .presence(true)
            .build()
    )
}
