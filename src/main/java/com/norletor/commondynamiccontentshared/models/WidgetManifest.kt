package com.norletor.commondynamiccontentshared.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable so it can pass through Bundles; lastUsed and bytesSize are mutable and count in
 * equals and hashCode.
 */
@Parcelize
data class WidgetManifest(
        val name: String,
        val id: String,
        val widgetVersion: String,
        val widgetSdkMinVersion: String,
        val load: WidgetConfigurationLoad,
        val size: WidgetConfigurationSize,
        val capabilities: List<WidgetCapability>,
        var lastUsed: Long,
        var bytesSize: Long,
        val thumbnail: String? = null, //thumbnail image, if any
        val thumbnailRelativePath: String? = null //relative path to thumbnail
) : Parcelable

/**
 * True when the host offers every capability that the widget needs.
 */
fun WidgetManifest.isSupportedByHostCapabilities(hostCapabilities: List<WidgetCapability>?): Boolean =
    capabilities.all { hostCapabilities.orEmpty().contains(it) }
