package com.norletor.iqplayer.template.category

// String constants used as templatePath of a placeholder instead of a real template path.
internal const val PLACEHOLDER = "placeholder"
/**
 * Selects the default-category placeholder layout instead of the plain placeholder layout.
 */
internal const val DEFAULT_PLACEHOLDER = "default_placeholder"
