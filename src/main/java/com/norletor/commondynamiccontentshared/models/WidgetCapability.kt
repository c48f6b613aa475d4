/*
 * Wraps a capability name in a parcelable value. Equality is by name, so WHITEBOARD equals any
 * WidgetCapability("WHITEBOARD").
 */
package com.norletor.commondynamiccontentshared.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class WidgetCapability(val name: String) : Parcelable {
    companion object {
        val WHITEBOARD = WidgetCapability("WHITEBOARD")
        val NETWORK_CONNECTION = WidgetCapability("NETWORK_CONNECTION")
    }
}
