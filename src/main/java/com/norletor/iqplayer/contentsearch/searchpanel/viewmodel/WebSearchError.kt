/*
 * Kinds of failure a web search can report: network or internal.
 */
package com.norletor.iqplayer.contentsearch.searchpanel.viewmodel

enum class WebSearchError {
    NETWORK,
    INTERNAL,
}
