/*
 * Declares reordering to front or back; both operations take and return nothing.
 */
package com.norletor.iqplayer.workspace.domain

internal interface ZOrderStack {

    fun bringToFront()

    fun sendToBack()
}
