/*
 * Name and title of a page resource, with a mutable initialization flag.
 */
package com.norletor.iqplayer.notebook.adapter

class PageContentSaverData(
    val pageResourceName: String,
    val pageResourceTitle: String,
    var isInitialized: Boolean = false,
)
