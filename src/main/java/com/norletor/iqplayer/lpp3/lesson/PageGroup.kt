/*
 * Holds a titled, indexed group of page entries identified by a UUID.
 */
package com.norletor.iqplayer.lpp3.lesson

import java.util.UUID

data class PageGroup(val groupId: UUID, val title: String, val index: Int, val pages: List<PageGroupEntry>)
