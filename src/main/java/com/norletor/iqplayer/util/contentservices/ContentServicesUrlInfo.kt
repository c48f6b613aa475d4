/*
 * Wraps one optional URL as nested inside resource metadata.
 */
package com.norletor.iqplayer.util.contentservices

data class ContentServicesUrlInfo(val url: String? = null)
