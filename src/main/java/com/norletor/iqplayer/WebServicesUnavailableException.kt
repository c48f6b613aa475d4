package com.norletor.iqplayer

/**
 * The private constructor means instances come only from the two factories, each with a fixed
 * message naming the unavailable service.
 */
class WebServicesUnavailableException private constructor(message: String) : WebServicesException(message) {
  companion object {
    fun wmbUnavailableError() = WebServicesUnavailableException("WMB unavailable")

    fun smartIdUnavailableError() = WebServicesUnavailableException("SMART ID unavailable")
  }
}
