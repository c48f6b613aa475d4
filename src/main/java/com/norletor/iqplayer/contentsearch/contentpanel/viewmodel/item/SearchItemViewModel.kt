/*
 * Search item abstraction whose only required operation is cancel(), with no return value.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.item

interface SearchItemViewModel {

    fun cancel()
}
