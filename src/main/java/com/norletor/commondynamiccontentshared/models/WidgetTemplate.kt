/*
 * Immutable Parcelable record tying a template's id and name to a widget id, version, store, size
 * and optional thumbnail.
 */
package com.norletor.commondynamiccontentshared.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Capabilities default to an empty list when none are given.
 */
@Parcelize
data class WidgetTemplate(
        val id: String,
        val name: String,
        val widgetId: String,
        val widgetVersion: String,
        val store: String,
        val thumbnail: String?,
        val size: WidgetConfigurationSize,
        val capabilities: List<WidgetCapability> = listOf()
) : Parcelable
