/*
 * Names one page by UUID, with its title and position index.
 */
package com.norletor.iqplayer.lpp3.lesson

import java.util.UUID

data class PageGroupEntry(val title: String, val pageId: UUID, val index: Int)
