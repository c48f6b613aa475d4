package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

/**
 * Represents one separate 2D path command.
 */
internal data class LppCommand(val letter: String, val parameters: List<Double>?)
