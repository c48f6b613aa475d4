package com.norletor.iqplayer.workspace.ui

/**
 * Adorner ids: link adorners 100–102, dropdown 103 normal, 104 selected.
 */
private const val DROPDOWN_LINK_ADORNER_NORMAL = 103
private const val DROPDOWN_LINK_ADORNER_SELECTED = 104

private const val PAGE_LINK_ADORNER = 100
private const val WEB_LINK_ADORNER = 101
private const val SOUND_LINK_ADORNER = 102
