/*
 * Value emitted for each PageSize in pageSizeOptions, with its isSimpleExpansion flag.
 */
package com.norletor.iqplayer.navigation.domain

data class PageSizeOption(val pageSize: PageSize, val isSimpleExpansion: Boolean)
