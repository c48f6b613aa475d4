/*
 * Wraps exactly one brush as a required, non-null value.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

internal data class LppStyle(
    val brush: LppBrush
)
