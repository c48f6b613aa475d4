/*
 * Holds the id, nullable lock flag and cloner flag that annotations share.
 */
package com.norletor.iqplayer.notebook.adapter

data class SvgCommonProperties(
    val id: String,
    val lockFlag: Int?,
    val isInfiniteCloner: Boolean,
)
