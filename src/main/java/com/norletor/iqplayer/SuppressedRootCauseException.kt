/*
 * Wraps another throwable as its cause; the message comes from the cause's toString().
 */
package com.norletor.iqplayer

class SuppressedRootCauseException(t: Throwable) : Throwable(t)
