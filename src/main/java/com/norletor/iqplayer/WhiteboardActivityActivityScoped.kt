/*
 * Turns the analytics cloud-lesson disconnect event into a plain callback for the no-network
 * interactor.
 */
package com.norletor.iqplayer

import com.norletor.iqplayer.analytics.domain.Analytics

internal fun activityScopedOnCsLessonDisconnected(analytics: Analytics): () -> Unit =
    analytics::trackCsLessonNetworkDisconnected
