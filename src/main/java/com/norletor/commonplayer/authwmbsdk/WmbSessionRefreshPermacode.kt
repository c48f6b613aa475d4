/*
 * Asks the underlying session to refresh its permacode and returns the promise of a String.
 */
package com.norletor.commonplayer.authwmbsdk

import com.norletor.wmb.messagingbus.exceptions.WmbApiException

import org.jdeferred.Promise

internal fun WmbSession.refreshPermacodePromise(): Promise<String, WmbApiException, Void?> {
    return session.refreshPermacode()
}
