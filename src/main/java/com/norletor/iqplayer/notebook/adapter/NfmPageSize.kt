package com.norletor.iqplayer.notebook.adapter

/**
 * A page's size as the notebook file gives it.
 */
internal data class NfmPageSize(val width: Double, val height: Double)
