package com.norletor.iqplayer.contentsearch.contentpanel.glue

/**
 * The channel or site that published a video; the name may be absent.
 */
internal data class Publisher(val name: String?)

/**
 * The author of a video, when the search names one.
 */
internal data class Creator(val name: String?)
