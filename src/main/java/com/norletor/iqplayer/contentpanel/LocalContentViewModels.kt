/*
 * Holds the view models that bindLocalContent pairs with the matching views in LocalContentUI.
 */
package com.norletor.iqplayer.contentpanel

import com.norletor.iqplayer.contentpanel.viewmodel.ContentPanelViewModel
import com.norletor.iqplayer.contentsearch.searchpanel.viewmodel.LocalContentUnsupportedWarningViewModel

data class LocalContentViewModels(
    val contentPanel: ContentPanelViewModel,
    val localContentUnsupportedWarning: LocalContentUnsupportedWarningViewModel,
)
