/*
 * Mirrors the participants node into a map keyed by child key, kept current by a child listener:
 * adds and changes overwrite the entry, and removals delete it.
 */
package com.norletor.iqplayer.attribution.participants

import com.norletor.commonplayer.realtime.database.RealtimeChildListener
import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.commonplayer.realtime.database.RealtimeValue

internal class AttributionParticipantsTracker(participantsNode: RealtimeNode) {
    private val participants = mutableMapOf<String, AttributionParticipant>()
    /**
     * Registered after participants is created, so callbacks made during registration have a map
     * to write to.
     */
    private val participantsListener: RealtimeChildListener = participantsNode.addChildListener(createParticipantsListener())

    fun getParticipantById(participantId: String): AttributionParticipant? = participants[participantId]

    fun participantExists(participantId: String): Boolean = participants.containsKey(participantId)

    private fun createParticipantsListener() = object : RealtimeChildListener {
        override fun onChildAdded(value: RealtimeValue) {
            onChildAddedOrUpdated(value)
        }

        override fun onChildChanged(value: RealtimeValue) {
            onChildAddedOrUpdated(value)
        }

        override fun onChildRemoved(value: RealtimeValue) {
            participants.remove(value.key)
        }

        override fun onCancelled(error: Throwable) {
        }

        private fun onChildAddedOrUpdated(value: RealtimeValue) {
            val map = value.map ?: return

            // Values go through Any?.toString, so a missing name or color is stored as the text
            // "null"; isTeacher is always false here.
            val node = AttributionParticipant(map["name"].toString(), map["color"].toString())

            participants[value.key] = node
        }
    }
}
