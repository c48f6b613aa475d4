/*
 * Starts the given content inserter adapter; callers must be in a coroutine.
 */
package com.norletor.iqplayer

import com.norletor.iqplayer.insertion.adapter.ContentInserterAdapter

internal suspend fun startContentInserter(adapter: ContentInserterAdapter){
    adapter.start()
}
