/*
 * Holds a widget's load type and an optional entry, parcelable so it can travel in Bundles.
 */
package com.norletor.commondynamiccontentshared.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class WidgetConfigurationLoad(
    val type: String,
    val entry: String? = null
) : Parcelable
