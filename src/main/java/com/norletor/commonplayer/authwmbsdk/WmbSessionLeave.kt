/*
 * Tells the given WMBSession to leave and returns its promise; unlike its neighbours, it takes no
 * WmbSession receiver.
 */
package com.norletor.commonplayer.authwmbsdk

import com.norletor.wmb.messagingbus.exceptions.WmbApiException
import com.norletor.wmb.messagingbus.session.WMBSession

import org.jdeferred.Promise

internal fun leaveSession(session: WMBSession): Promise<Void, WmbApiException, Void?> = session.leave()
