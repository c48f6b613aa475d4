package com.norletor.commondynamiccontentlib

/**
 * Model for a template update.
 */
data class TemplateUpdate(
    val title: String? // Title of the template
)
