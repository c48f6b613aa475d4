package com.norletor.iqplayer.contentsearch.contentpanel.viewmodel

/**
 * Why a content request left nothing to show; NONE means no error.
 */
enum class ContentError {
    NONE,
    SERVICE_UNAVAILABLE, //request has failed
    NO_RESULTS, //request was successful but results are empty
    NO_CONNECTION, //request can't be performed because of no connection
}
