/*
 * Runs each cleanup in list order; a throwing cleanup skips later ones.
 */
package com.norletor.iqplayer.realtime.adapter

internal class RunCleanups(
    private val cleanup: List<() -> Unit>,
) : () -> Unit {
    override fun invoke() {
        cleanup.forEach { it() }
    }
}
