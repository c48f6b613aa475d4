/*
 * Keeps who created and who last edited each annotation, plus a participants list, under one page
 * node. Reads go through two trackers that mirror the children of those nodes, while writes go
 * straight to the nodes. Each add or update first makes sure a teacher participant entry exists,
 * then writes an AttributionAnnotation map under the annotation's UUID text. The trackers' caches
 * change only through their listeners, so reads reflect what the listeners have reported.
 */
package com.norletor.iqplayer.attribution

import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.iqplayer.attribution.annotations.AttributionAnnotation
import com.norletor.iqplayer.attribution.annotations.AttributionAnnotationsTracker
import com.norletor.iqplayer.attribution.participants.AttributionParticipant
import com.norletor.iqplayer.attribution.participants.AttributionParticipantsTracker
import java.util.UUID

/**
 * Child keys of the page node under which annotation entries and participant entries are kept.
 */
private const val ATTRIBUTION_ANNOTATIONS = "annotations"
private const val ATTRIBUTION_PARTICIPANTS = "participants"
private const val TEACHER_NAME = "Teacher"
private const val TEACHER_ICON_COLOR = "#E8A302"

/** Encapsulates reading/writing of attribution data to its realtime nodes. */
internal class AttributionPage(pageNode: RealtimeNode, private val teacherParticipantId: String) {
    /**
     * Properties initialize top to bottom, so both nodes exist before the trackers below start
     * listening on them.
     */
    private val annotationsNode: RealtimeNode = pageNode.getNode(ATTRIBUTION_ANNOTATIONS)
    private val participantsNode: RealtimeNode = pageNode.getNode(ATTRIBUTION_PARTICIPANTS)

    private val attributionAnnotationsTracker = AttributionAnnotationsTracker(annotationsNode)
    private val attributionParticipantsTracker = AttributionParticipantsTracker(participantsNode)

    fun addAnnotationAttribution(annotationId: UUID, originatorId: UUID?) {
        addTeacherParticipantIdIfNeeded()

        // If the originator's attribution is cached, its creator and last editor are reused for
        // the new id. With no originator or no cached entry, the teacher becomes the creator and
        // no last editor is set.
        val annotation = originatorId?.let { id -> attributionAnnotationsTracker.getAnnotationById(id) }
            ?: AttributionAnnotation(creatorId = teacherParticipantId)

        addOrUpdateAnnotation(annotationId, annotation)
    }

    fun updateAnnotationAttribution(annotationId: UUID) {
        // The creator is read before writing so it is kept. If the id is not cached, creatorId is
        // null and the written map holds only lastEditor.
        val creatorId = attributionAnnotationsTracker.getAnnotationById(annotationId)?.creatorId
        addTeacherParticipantIdIfNeeded()

        addOrUpdateAnnotation(
            annotationId,
            AttributionAnnotation(creatorId = creatorId, lastEditorId = teacherParticipantId)
        )
    }

    fun removeAnnotationAttribution(annotationId: UUID) {
        removeAnnotation(annotationId)
    }

    fun getAnnotationAttribution(annotationId: UUID): AttributionAnnotation? {
        return attributionAnnotationsTracker.getAnnotationById(annotationId)
    }

    private fun addOrUpdateAnnotation(annotationId: UUID, annotation: AttributionAnnotation) {
        annotationsNode.getNode(annotationId.toString()).setValue(annotation.toMap())
    }

    private fun removeAnnotation(annotationId: UUID) {
        annotationsNode.getNode(annotationId.toString()).setValue(null)
    }

    fun getParticipant(participantId: String): AttributionParticipant? {
        val participant = attributionParticipantsTracker.getParticipantById(participantId)
        // The teacher flag is not stored, because toMap writes only name and color, so it is
        // derived here by comparing ids; a missing participant stays null.
        if (isTeacherId(participantId)) return participant?.copy(isTeacher = true)
        return participant
    }

    private fun isTeacherId(id: String): Boolean = id == teacherParticipantId

    private fun addParticipant(participantId: String, participant: AttributionParticipant) {
        participantsNode.getNode(participantId).setValue(participant.toMap())
    }

    private fun addTeacherParticipantIdIfNeeded() {
        // This checks the tracker's cache, so the teacher entry is written again whenever the
        // listener has not yet reported it.
        if (attributionParticipantsTracker.participantExists(teacherParticipantId)) return
        addParticipant(teacherParticipantId, AttributionParticipant(name = TEACHER_NAME, color = TEACHER_ICON_COLOR))
    }
}
