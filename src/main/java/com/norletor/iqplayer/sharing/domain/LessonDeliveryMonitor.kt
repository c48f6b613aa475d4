/*
 * Exposes, as a flow, whether a lesson has been delivered.
 */
package com.norletor.iqplayer.sharing.domain

import kotlinx.coroutines.flow.Flow

interface LessonDeliveryMonitor {
    val isLessonDelivered: Flow<Boolean>
}
