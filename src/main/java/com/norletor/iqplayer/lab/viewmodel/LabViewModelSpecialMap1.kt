package com.norletor.iqplayer.lab.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Emits one Boolean per upstream map, with false for an empty map.
 */
private fun Flow<Map<*, *>>.hasEntries(): Flow<Boolean> = map({ it.mapHasEntries() })
