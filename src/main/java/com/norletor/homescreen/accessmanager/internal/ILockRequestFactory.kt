/*
 * Makes requests that answer at once or wait up to a timeout in seconds.
 */
package com.norletor.homescreen.accessmanager.internal

internal interface ILockRequestFactory {
    fun createImmediateLockRequest(paths: List<String>): ILockRequest

    fun createWaitingLockRequest(paths: List<String>, timeoutInSeconds: Int): ILockRequest
}
