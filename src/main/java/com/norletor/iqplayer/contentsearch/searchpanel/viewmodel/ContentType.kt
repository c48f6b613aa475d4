/*
 * Names the two media kinds a search can target: images or videos.
 */
package com.norletor.iqplayer.contentsearch.searchpanel.viewmodel

enum class ContentType {
    IMAGE,
    VIDEO,
}
