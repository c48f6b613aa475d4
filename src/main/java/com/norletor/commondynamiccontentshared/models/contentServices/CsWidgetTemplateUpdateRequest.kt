package com.norletor.commondynamiccontentshared.models.contentServices

/**
 * The fields of a widget template that can be changed
 */
data class CsWidgetTemplateUpdateRequest(val title: String?)
