/*
 * Logs in through this session's web messaging bus and returns a promise of the resulting
 * UserInfo.
 */
package com.norletor.commonplayer.authwmbsdk

import com.norletor.wmb.messagingbus.exceptions.WmbApiException
import com.norletor.wmb.messagingbus.model.UserInfo

import org.jdeferred.Promise

internal fun WmbSession.loginPromise(): Promise<UserInfo, WmbApiException, Void?> = webMessagingBus.login()
