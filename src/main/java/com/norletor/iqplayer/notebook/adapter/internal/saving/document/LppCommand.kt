/*
 * Holds one path command: its letter and an optional list of numeric parameters.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

data class LppCommand(val letter: String, val parameters: List<Double>?)
