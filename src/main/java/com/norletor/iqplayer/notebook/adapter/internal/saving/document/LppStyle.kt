/*
 * Wraps one required brush as a document style record.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

data class LppStyle(

    val brush: LppBrush

)
