/*
 * Status values for loading search content; no transitions between them are enforced here.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.item

enum class LoadingState {
    EMPTY,
    LOADING,
    LOADED,
    FAILED
}
