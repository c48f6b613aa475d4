package com.norletor.commondynamiccontentshared.models.contentServices

/**
 * One version of a widget; packageUrl downloads its zip
 */
data class CsWidgetPackage(
    val version: String,
    val packageUrl: String
)
