/*
 * Open unchecked base exception for web service failures, carrying only a message.
 */
package com.norletor.iqplayer

open class WebServicesException(message: String) : RuntimeException(message)
