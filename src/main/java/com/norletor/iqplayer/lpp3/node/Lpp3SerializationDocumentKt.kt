/*
 * File-private constants for a page type and a default screen-shade colour.
 */
package com.norletor.iqplayer.lpp3.node

private const val PAGE_TYPE_NOTEBOOK_PAGE = 0

private const val SCREEN_SHADE_DEFAULT_COLOR = 0xA4A4A4
