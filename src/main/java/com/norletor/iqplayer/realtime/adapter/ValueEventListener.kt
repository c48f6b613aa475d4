package com.norletor.iqplayer.realtime.adapter

import com.norletor.commonplayer.realtime.database.RealtimeValue
import com.norletor.commonplayer.realtime.database.RealtimeValueNode
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import timber.log.Timber

/**
 * Converts the Realtime database value to a list of [PageContentEvent] objects and sends them to
 * the [channel][thisSetupValueEvents]. When [takeOne] is set to `true`, removes the listener from
 * the [node] after the first event. The [isDone] flag marks that no more values are handled.
 */
internal class ValueEventListener(
    private val isDone: Ref.BooleanRef,
    private val convert: (RealtimeValue) -> List<PageContentEvent>,
    private val thisSetupValueEvents:
        ProducerScope<PageContentEvent>,
    private val takeOne: Boolean,
    private val node: RealtimeValueNode,
) : (RealtimeValue?, Throwable?) -> Unit {

    override fun invoke(value: RealtimeValue?, error: Throwable?) {
        // Callbacks that still arrive after the flag is set are ignored.
        if (isDone.element) return

        // An error is only logged, and a value given with it is still converted.
        if (error != null) {
            Timber.e(error)
        }

        if (value != null) {
            try {
                for (event in convert(value)) {
                    // trySend never suspends, so an event the channel cannot accept is dropped.
                    thisSetupValueEvents.trySend(event)
                    if (takeOne) {
                        // With takeOne, only the first event is sent and the rest are discarded.
                        // An empty list leaves the listener attached.
                        node.removeValueListener(this)
                        isDone.element = true
                        break
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so the catch-all below does not swallow cancellation.
                throw e
            } catch (e: Throwable) {
                // The listener stays attached after a failed conversion.
                Timber.e(e)
            }
        }
    }
}
