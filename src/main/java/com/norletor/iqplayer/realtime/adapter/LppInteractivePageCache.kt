/*
 * Holds a page id and a style id that can be changed.
 */
package com.norletor.iqplayer.realtime.adapter

data class LppInteractivePageCache(
    val pageId: LppUuid,
    var styleId: LppUuid = LppUuid.invalidId(),
)
