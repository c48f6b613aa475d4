/*
 * Document update carrying the full new list of page groups.
 */
package com.norletor.iqplayer.lpp3.lesson

data class Lpp3PageGroupsChanged(val pageGroups: List<PageGroup>): Lpp3DocumentUpdate()
