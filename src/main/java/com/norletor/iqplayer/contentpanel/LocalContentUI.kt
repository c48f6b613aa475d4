/*
 * Groups the three views of the local content feature so they can be built together and later
 * bound as one.
 */
package com.norletor.iqplayer.contentpanel

import com.norletor.iqplayer.contentpanel.ui.BoardContentPanelUI
import com.norletor.iqplayer.contentpanel.ui.ContentPanelUI
import com.norletor.iqplayer.contentsearch.searchpanel.ui.LocalContentUnsupportedWarningUI

/**
 * Holds one view per panel.
 */
data class LocalContentUI(
    val contentPanel: ContentPanelUI,
    val boardContentPanel: BoardContentPanelUI,
    val localContentUnsupportedWarning: LocalContentUnsupportedWarningUI,
)
