/*
 * Each event becomes the new state, starting from null, and is forwarded unchanged with no echo
 * marking.
 */
package com.norletor.iqplayer.sharing.connection

internal abstract class SimpleValueConnection<E, T : Any>(endpoints: PairList<E>) :
	UpdateEventConnection<E, T, T?>(endpoints) {
	override val initialState: T? = null
	override fun T?.updated(event: T): T? = event
	override fun T.isMarkedAsEcho() = false
	override fun T.markAsEchoOrNull(): T? = null
}
