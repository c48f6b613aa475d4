/*
 * Parcelable record of a source type plus a version that can be reassigned after creation.
 */
package com.norletor.commondynamiccontentshared.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class WidgetSourceReference(
        val type: String,
        var version: String
) : Parcelable
