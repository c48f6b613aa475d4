/*
 * Private, file-scoped defaults for the page canvas rect and for screen shade type codes and
 * color.
 */
@file:JvmName("AttributeSerializationImplKt")

package com.norletor.iqplayer.lpp3.serialization

/**
 * The default canvas x runs from -133.33 to 933.33.
 */
private const val PAGE_CANVAS_DEFAULT_X = -133.33
private const val PAGE_CANVAS_DEFAULT_Y = 0.0
private const val PAGE_CANVAS_DEFAULT_W = 1066.66
private const val PAGE_CANVAS_DEFAULT_H = 600.0

private const val SCREEN_SHADE_TYPE_NONE: Int = 0x0    // no screen shade
private const val SCREEN_SHADE_TYPE_RECT: Int = 0x1    // rectangular screen shade

private const val SCREEN_SHADE_DEFAULT_COLOR = "#A4A4A4"
