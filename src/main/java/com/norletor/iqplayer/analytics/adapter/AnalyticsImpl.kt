/*
 * Turns each Analytics domain call into a named event with a property map and hands it to a
 * NamedEventTracker. The public overrides build key/value pairs, mostly stringifying enums and
 * numbers, and pass them to the private vararg trackEvent. That overload builds a map and forwards
 * it to the map-taking trackEvent. The map-taking trackEvent appends the TrackingToken property,
 * derived from the constructor UUID, before calling the tracker. The instance holds no other
 * state, so calls can come in any order.
 */
package com.norletor.iqplayer.analytics.adapter

import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.analytics.domain.AnnotationsDeletedSource
import com.norletor.iqplayer.analytics.domain.ContentInsertionMethod
import com.norletor.iqplayer.analytics.domain.FileSource
import com.norletor.iqplayer.analytics.domain.FileType
import com.norletor.iqplayer.analytics.domain.ImageContentNotInsertedReason
import com.norletor.iqplayer.analytics.domain.InkEditGestureType
import com.norletor.iqplayer.analytics.domain.LabContentSource
import com.norletor.iqplayer.analytics.domain.LabContentType
import com.norletor.iqplayer.analytics.domain.PageBackgroundSource
import com.norletor.iqplayer.analytics.domain.PageBackgroundType
import com.norletor.iqplayer.analytics.domain.VideoContentNotInsertedReason
import com.norletor.iqplayer.util.uuid.toLowerCaseString
import java.util.UUID

class AnalyticsImpl(private val tracker: NamedEventTracker, trackingToken: UUID) : Analytics {
    /**
     * The lowercased string form is computed once here rather than on each event.
     */
    private var token = trackingToken.toLowerCaseString()

    override fun trackFileCreated(type: FileType) {
        trackEvent("FileCreated", "FileType" to "$type")
    }

    override fun trackPageBackgroundChanged(backgroundSource: PageBackgroundSource, backgroundType: PageBackgroundType) {
        // COLOR is checked with is and smart-cast, so only colour backgrounds add BackgroundColor
        // from its customColor; other background types send just source and type.
        if (backgroundType is PageBackgroundType.COLOR) {
            trackEvent("PageBackgroundChanged", "BackgroundSource" to "$backgroundSource",
                "BackgroundType" to "$backgroundType", "BackgroundColor" to backgroundType.customColor)

        } else {
            trackEvent("PageBackgroundChanged", "BackgroundSource" to "$backgroundSource", "BackgroundType" to "$backgroundType")
        }
    }

    override fun trackFileViewingStarted(source: FileSource, type: FileType) {
        trackEvent("FileViewingStarted", "FileSource" to "$source", "FileType" to "$type")
    }

    /**
     * All three numbers are stringified, unlike PageCount in the insert events below, which is
     * sent as an Int.
     */
    override fun trackFileViewingStopped(viewingTimeInSeconds: Long, finalPageCount: Long, maximumStudentParticipantCount: Int) {
        trackEvent("FileViewingStopped",
            "ViewingTimeInSeconds" to "$viewingTimeInSeconds",
            "FinalPageCount" to "$finalPageCount",
            "MaximumStudentParticipantCount" to "$maximumStudentParticipantCount")
    }

    override fun trackPageAdded(pageId: UUID?) {
        // A null pageId is sent as an empty string, so the PageId key is always present.
        trackEvent("PageAdded", "PageId" to (pageId?.toLowerCaseString() ?: ""))
    }

    override fun trackNotebookFileInserted(pageCount: Int) {
        trackEvent("NotebookFileInserted", "PageCount" to pageCount)
    }

    override fun trackPdfFileInserted(pageCount: Int) {
        trackEvent("PdfFileInserted", "PageCount" to pageCount)
    }

    override fun trackMoreSpaceAdded() {
        trackEvent("MoreSpaceAdded")
    }

    override fun trackLabContentAdded(source: LabContentSource, type: LabContentType, pageId: UUID?) {
        // Enums are converted with toString, giving the same text as the string templates used in
        // the other methods.
        trackEvent("LabContentAdded", "LabContentSource" to source.toString(), "LabContentType" to type.toString(), "PageId" to (pageId?.toLowerCaseString() ?: ""))
    }

    override fun trackLabActivityStarted(type: String) {
        trackEvent("LabActivityStarted", "LabActivityType" to type)
    }

    override fun trackLabActivityStopped(type: String) {
        trackEvent("LabActivityStopped", "LabActivityType" to type)
    }

    /**
     * AnnotationCount is the list size as a string and AnnotationIds a list of lowercased ids; an
     * empty list yields "0" and an empty list.
     */
    override fun trackAnnotationsDeleted(annotationIds: List<UUID>, source: AnnotationsDeletedSource) {
        trackEvent("AnnotationsDeleted",
            "AnnotationCount" to "${annotationIds.size}",
            "AnnotationIds" to annotationIds.map { it.toLowerCaseString() },
            "AnnotationsDeletedSource" to "$source")
    }

    override fun trackContentPanelOpened() {
        // The tracker receives ContentSearchPanelOpened, not a name matching this method.
        trackEvent("ContentSearchPanelOpened")
    }

    override fun trackImageContentSearched(query: String) {
        trackEvent("ImageContentSearched", "SearchTerm" to query)
    }

    override fun trackVideoContentSearched(query: String) {
        trackEvent("VideoContentSearched", "SearchTerm" to query)
    }

    override fun trackImageContentInserted(annotationId: UUID, insertionMethod: ContentInsertionMethod) {
        // insertionMethod and annotationId are passed as objects, not strings, so the tracker
        // receives the enum value and UUID as they are.
        trackEvent("ImageContentInserted", "How" to insertionMethod, "AnnotationId" to annotationId)
    }

    override fun trackVideoContentInserted(annotationId: UUID, insertionMethod: ContentInsertionMethod) {
        trackEvent("VideoContentInserted", "How" to insertionMethod, "AnnotationId" to annotationId)
    }

    override fun trackImageContentNotInserted(reason: ImageContentNotInsertedReason) {
        trackEvent("ImageContentNotInserted", "Reason" to "$reason")
    }

    override fun trackVideoContentNotInserted(reason: VideoContentNotInsertedReason) {
        trackEvent("VideoContentNotInserted", "Reason" to "$reason")
    }

    override fun trackContentSearchVideoPreviewed() {
        trackEvent("ContentSearchVideoPreviewed")
    }

    override fun trackCsLessonNetworkDisconnected() {
        trackEvent("CsLessonNetworkDisconnected")
    }

    override fun trackCsLessonOpened(userId: String, openingTimeInSeconds: Long) {
        // TimeToOpen stays a Long; CsLessonAnalytics calls this with a sha256 of the account id as
        // userId.
        trackEvent("CsLessonOpened", "UserId" to userId, "TimeToOpen" to openingTimeInSeconds)
    }

    override fun trackTemplateInserted(templateType: String) {
        // The tracker sees only the event name ReadyMadeTemplateInserted, not the method name.
        trackEvent("ReadyMadeTemplateInserted", "TemplateType" to templateType)
    }

    override fun trackInkToTextPenSelected() {
        trackEvent("InkToTextPenSelected")
    }

    override fun trackInkAnnotationConvertedToText() {
        trackEvent("InkAnnotationConvertedToText")
    }

    override fun trackInkTextEditGesturePerformed(gesture: InkEditGestureType) {
        trackEvent("InkTextEditGesturePerformed", "GestureType" to gesture.toString())
    }

    /**
     * Appending the pair last means a caller-supplied TrackingToken key is replaced by the
     * instance token, since Map plus Pair overwrites an existing key.
     */
    override fun trackEvent(eventName: String, properties: Map<String, Any?>) {
        tracker.track(eventName, properties + ("TrackingToken" to token))
    }

    /**
     * mapOf keeps the last value for a repeated key, so trackEvent("X", "A" to 1, "A" to 2) sends
     * A=2 plus the token; with no pairs the map holds only the token.
     */
    private fun trackEvent(eventName: String, vararg properties: Pair<String, Any?>) {
        trackEvent(eventName, mapOf(*properties))
    }

    override fun trackDocumentLevelCollaborationStarted() {
        trackEvent("DocumentLevelCollaborationStarted")
    }

    override fun trackDocumentLevelCollaborationStopped() {
        trackEvent("DocumentLevelCollaborationStopped")
    }

    override fun trackPageCollaborationStarted() {
        trackEvent("PageCollaborationStarted")
    }

    override fun trackPageCollaborationPaused() {
        trackEvent("PageCollaborationPaused")
    }

    override fun trackPageCollaborationStopped() {
        trackEvent("PageCollaborationStopped")
    }

    override fun trackPageLevelCollaborationStarted() {
        trackEvent("PageLevelCollaborationStarted")
    }

    override fun trackPageLevelCollaborationStopped() {
        trackEvent("PageLevelCollaborationStopped")
    }

    override fun trackCollaborationPageAdded() {
        trackEvent("CollaborationPageAdded")
    }

    override fun trackCollaborationLessonCreated() {
        trackEvent("CollaborationLessonCreated")
    }

    /**
     * Share events use past-tense names such as SharedLessonAsPdf, which differ from the method
     * names.
     */
    override fun trackShareLessonAsPdf() {
        trackEvent("SharedLessonAsPdf")
    }

    override fun trackShareLessonAsNotebook() {
        trackEvent("SharedLessonAsNotebook")
    }

    override fun trackShareLessonToApps() {
        trackEvent("SharedLessonToApps")
    }


}
