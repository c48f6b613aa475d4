/*
 * Contract for anything that publishes its visibility as a flow of Booleans.
 */
package com.norletor.commonplayer.ui

import kotlinx.coroutines.flow.Flow

interface VisibilitySource {
    val isVisible: Flow<Boolean>
}
