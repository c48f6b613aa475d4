package com.norletor.iqplayer.lab.viewmodel

/**
 * True for any map with at least one entry, whatever its types.
 */
internal fun Map<*, *>.mapHasEntries() = isNotEmpty()
