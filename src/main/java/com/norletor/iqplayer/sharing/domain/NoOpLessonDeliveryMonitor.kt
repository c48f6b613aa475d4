/*
 * Monitor whose delivery flow completes at once without emitting any value.
 */
package com.norletor.iqplayer.sharing.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

object NoOpLessonDeliveryMonitor : LessonDeliveryMonitor {

    override val isLessonDelivered: Flow<Boolean> = emptyFlow()
}
