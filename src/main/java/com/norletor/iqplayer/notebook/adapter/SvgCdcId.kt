/*
 * Pairs a type string with a version string as one value.
 */
package com.norletor.iqplayer.notebook.adapter

data class SvgCdcId(
    val type: String,
    val version: String,
)
