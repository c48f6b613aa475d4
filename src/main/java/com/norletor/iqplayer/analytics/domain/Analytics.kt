package com.norletor.iqplayer.analytics.domain

import java.util.UUID

/**
 * Default arguments declared here (pageId = null, insertionMethod = TAP) apply only to calls made
 * through this interface type, because Kotlin does not let overriding implementations declare
 * their own defaults. Callers holding a concrete implementation still get these defaults, since
 * they are inherited, but an implementation cannot change them. FileLifecycleAnalytics relies on
 * trackFileViewingStarted and trackFileViewingStopped being paired for each file viewing.
 */
interface Analytics {

    /**
     * Current lesson
     */

    // Track event whenever a lesson is opened
    fun trackCsLessonOpened(userId: String, openingTimeInSeconds: Long)

    // Track event whenever content panel is opened in a specific lesson
    fun trackContentPanelOpened()

    // Track event whenever a user clicks on + icon to add a page in a lesson
    fun trackPageAdded(pageId: UUID? = null)

    // Track event whenever a file(notebook/pdf) is created by a user
    fun trackFileCreated(type: FileType)

    // Track event when viewing of file (notebook / pdf) starts
    fun trackFileViewingStarted(source: FileSource, type: FileType)

    // Track event when viewing of file (notebook / pdf) stops
    fun trackFileViewingStopped(viewingTimeInSeconds: Long, finalPageCount: Long, maximumStudentParticipantCount: Int)

    /**
     * Documents/Infostick
     */

    // Track event whenever a notebook is inserted into a lesson
    fun trackNotebookFileInserted(pageCount: Int)

    // Track event whenever a pdf is inserted into a lesson
    fun trackPdfFileInserted(pageCount: Int)

    // Track event whenever a +More Space icon is clicked in a lesson
    fun trackMoreSpaceAdded()

    // Track event whenever Share lesson as PDF is clicked
    fun trackShareLessonAsPdf()

    // Track event whenever Share lesson as Notebook is clicked
    fun trackShareLessonAsNotebook()

    // Track event whenever Share lesson to apps... is clicked
    fun trackShareLessonToApps()

    /**
     * Page Sorter
     */

    // Track event whenever annotations are deleted
    fun trackAnnotationsDeleted(annotationIds: List<UUID>, source: AnnotationsDeletedSource)

    // Track event whenever the page background is changed
    fun trackPageBackgroundChanged(backgroundSource: PageBackgroundSource, backgroundType: PageBackgroundType)

    /**
     * Templates
     */

    // Track event whenever Templates are inserted into a lesson
    fun trackTemplateInserted(templateType: String)

    /**
     * Collaboration
     */

    // Creating the Collaboration Lesson
    fun trackCollaborationLessonCreated()

    // Adding the page into Collaboration lesson
    fun trackCollaborationPageAdded()

    // Page level collaboration started
    fun trackPageLevelCollaborationStarted()

    // Page level collaboration paused
    fun trackPageCollaborationPaused()

    // Page level collaboration stopped
    fun trackPageLevelCollaborationStopped()

    // Page collaboration started
    fun trackPageCollaborationStarted()

    // Document level collaboration started
    fun trackDocumentLevelCollaborationStarted()

    // Document level collaboration stopped
    fun trackDocumentLevelCollaborationStopped()

    // Page collaboration stopped
    fun trackPageCollaborationStopped()

    // Network disconnected during a CS lesson
    fun trackCsLessonNetworkDisconnected()

    // Track event whenever a lab content is added in a new or existing lesson
    fun trackLabContentAdded(source: LabContentSource, type: LabContentType, pageId: UUID? = null)

    // Track event whenever a lab activity is started in a new or existing lesson
    fun trackLabActivityStarted(type: String)

    // Track event whenever a lab activity is stopped in a new or existing lesson
    fun trackLabActivityStopped(type: String)

    /**
     * Image content
     */

    // Track event whenever image is inserted into current lesson
    fun trackImageContentInserted(annotationId: UUID, insertionMethod: ContentInsertionMethod = ContentInsertionMethod.TAP)

    // Track event whenever an image is not inserted (failed or cancelled)
    fun trackImageContentNotInserted(reason: ImageContentNotInsertedReason)

    // Track event whenever a user search for an image
    fun trackImageContentSearched(query: String)

    /**
     * Video content
     */

    // Track event whenever video is inserted into current lesson
    fun trackVideoContentInserted(annotationId: UUID, insertionMethod: ContentInsertionMethod = ContentInsertionMethod.TAP)

    // Track event whenever a video is not inserted (failed or cancelled)
    fun trackVideoContentNotInserted(reason: VideoContentNotInsertedReason)

    // Track event whenever a user search for video
    fun trackVideoContentSearched(query: String)

    /**
     * Ink to Text
     */

    // Track event whenever Ink to Text pen is selected in a lesson
    fun trackInkToTextPenSelected()

    // Track event whenever an Ink Annotation is converted to text
    fun trackInkAnnotationConvertedToText()

    // Track event whenever an Ink Text Edit Gesture is performed in a lesson
    fun trackInkTextEditGesturePerformed(gesture: InkEditGestureType)

    // Content Search : Previewing the Video
    fun trackContentSearchVideoPreviewed()

    /**
     * Generic hook for events without a dedicated method above. Property values are typed Any?, so
     * implementations must accept null entries as well as arbitrary value types without failing.
     */
    fun trackEvent(eventName: String, properties: Map<String, Any?>)
}
