/*
 * Returns the underlying session's permacode promise of a String directly, with no extra handling.
 */
package com.norletor.commonplayer.authwmbsdk

import com.norletor.wmb.messagingbus.exceptions.WmbApiException

import org.jdeferred.Promise

internal fun WmbSession.permacodePromise(): Promise<String, WmbApiException, Void?> {
    return session.permacode
}
