package com.norletor.iqplayer.notebook.adapter

/**
 * The page's width and height, written as the svg element's width and height.
 */
data class SvgPageSize(val width: Int, val height: Int)
