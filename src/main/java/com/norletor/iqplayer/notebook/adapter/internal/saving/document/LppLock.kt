/*
 * Holds a lock state as one integer of flags.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

internal data class LppLock(
	val lockFlags: Int
)
