/*
 * Holds a widget's width and height as floats, parcelable so it can travel in Bundles.
 */
package com.norletor.commondynamiccontentshared.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class WidgetConfigurationSize(
    val width: Float,
    val height: Float
) : Parcelable
