/*
 * Mirrors the annotations node into an in-memory map keyed by UUID, filled by a child listener
 * registered when the tracker is built. Added and changed children are parsed into an
 * AttributionAnnotation, which replaces any earlier entry for that key. AttributionPage reads this
 * map to keep a creator on update and to copy an originator's attribution.
 */
package com.norletor.iqplayer.attribution.annotations

import com.norletor.commonplayer.realtime.database.RealtimeChildListener
import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.commonplayer.realtime.database.RealtimeValue
import com.norletor.iqplayer.realtime.adapter.getMap
import java.util.UUID
import java.util.concurrent.CancellationException

internal class AttributionAnnotationsTracker(annotationsNode: RealtimeNode) {
    private val annotations = mutableMapOf<UUID, AttributionAnnotation>()
    /**
     * Declared after annotations, so the map already exists if the listener is called during
     * registration.
     */
    private val annotationsListener: RealtimeChildListener = annotationsNode.addChildListener(createAnnotationsListener())

    fun getAnnotationById(annotationId: UUID): AttributionAnnotation? = annotations[annotationId]

    private fun createAnnotationsListener() = object : RealtimeChildListener {
        override fun onChildAdded(value: RealtimeValue) {
            onChildAddedOrUpdated(value)
        }

        override fun onChildChanged(value: RealtimeValue) {
            onChildAddedOrUpdated(value)
        }

        override fun onChildRemoved(value: RealtimeValue) {
          // do nothing
        }

        override fun onCancelled(error: Throwable) {
        }

        private fun onChildAddedOrUpdated(value: RealtimeValue) {
            // Children whose value is not a map are skipped.
            val map = value.map ?: return

            // Missing or malformed entries leave the id unset; cancellation is still propagated
            val creatorId = try {
                map.getMap("creator")["id"]?.toString()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                null
            }
            val lastEditorId = try {
                map.getMap("lastEditor")["id"]?.toString()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                null
            }

            val node = AttributionAnnotation(creatorId, lastEditorId)

            // The child key must be UUID text; otherwise UUID.fromString throws
            // IllegalArgumentException, which leaves this callback.
            val id = UUID.fromString(value.key)
            annotations[id] = node
        }
    }
}
