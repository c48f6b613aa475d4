/*
 * Makes one grant refresh for this session id, using the same "slso" string and RESOURCES as
 * anonymous creation; refreshSessionGrantLoop retries it and reads its TTL.
 */
package com.norletor.commonplayer.authwmbsdk

import com.norletor.wmb.messagingbus.exceptions.WmbApiException
import com.norletor.wmb.messagingbus.model.responses.RefreshSessionGrantResponse

import org.jdeferred.Promise

internal fun WmbSession.refreshSessionGrantPromise(): Promise<RefreshSessionGrantResponse, WmbApiException, Void?> {
    return webMessagingBus.refreshSessionGrant(sessionId, "slso", RESOURCES)
}
