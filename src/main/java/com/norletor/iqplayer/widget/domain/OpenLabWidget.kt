/*
 * Tracks which lab widget is open on the lesson's currently open page and writes lab state back
 * into that page's annotations. A collector started in init follows lesson.openPageIds: on each
 * new page it saves any cached collaborative state for the previous page's widget, clears the
 * widget cache, then watches the page's widget events to find the first open lab and the page's
 * content events to cache lab annotations. labWidgetInfo and resets are built from the same
 * open-page and widget-event flows. saveCollaborativeState and updateActivityJson copy the cached
 * annotation with new JSON and submit it as an UPDATE annotation event to the page, launched in
 * scope.
 */
package com.norletor.iqplayer.widget.domain

import com.norletor.commonplayer.util.kotlin.emitOnStart
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.commonplayer.util.kotlin.launchLatestAndLogErrorIn
import com.norletor.commonplayer.util.kotlin.neverFlow
import com.norletor.iqplayer.lesson.domain.AnnotationEventInfo
import com.norletor.iqplayer.lesson.domain.AnnotationEventType
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.InteractiveWidgetEvent
import com.norletor.iqplayer.lesson.domain.InteractiveWidgetEventType
import com.norletor.iqplayer.lesson.domain.LabInteractiveWidget
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import com.norletor.iqplayer.lesson.domain.PageSnapshot
import com.norletor.iqplayer.lesson.domain.SimplePageContentSource
import com.norletor.iqplayer.lesson.domain.SourceMarkedInteractiveLesson
import com.norletor.iqplayer.lesson.domain.WidgetInfo
import com.norletor.iqplayer.lesson.domain.WidgetType
import com.norletor.iqplayer.lesson.domain.unsourced

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.transformLatest

open class OpenLabWidget constructor(
    private val scope: CoroutineScope,
    private val rawLesson: SourceMarkedInteractiveLesson
) {

    /**
     * Page id the init collector last switched to; reset and closeWidget read it, and the next
     * page switch uses it to save the old widget's state.
     */
    private var openPageId: UUID? = null
    /**
     * First entry of the latest open-lab list for the current page, or null when none is open;
     * while null, cacheCollaborativeState writes at once and updateActivityJson does nothing.
     */
    internal var openWidgetEvent: InteractiveWidgetEvent? = null

    internal val lesson: InteractiveLesson = rawLesson.unsourced()
    /**
     * Lab WidgetInfo found in the current page's content, keyed by widget id; it is a StateFlow so
     * labWidgetInfo recomputes when a widget is cached after its OPENED event.
     */
    internal val widgetsByWidgetIds: MutableStateFlow<Map<UUID, WidgetInfo>> = MutableStateFlow(emptyMap())
    /**
     * Annotation that carried each lab widget, kept so later writes can copy it with new JSON;
     * unlike widgetsByWidgetIds it is not cleared on a page switch.
     */
    private val annotationByWidgetId: MutableMap<UUID, PageAnnotation> = mutableMapOf()
    /**
     * Collaborative state JSON waiting to be written to its widget's annotation.
     */
    private val cachedCollaborativeStateByWidgetId: MutableMap<UUID, String> = mutableMapOf()

    /**
     * Filled together with widgetIdsByPageId when a lab opens; a page maps to the last widget
     * opened on it.
     */
    internal val pageIdsByWidgetId: MutableMap<UUID, UUID> = mutableMapOf()
    internal val widgetIdsByPageId: MutableMap<UUID, UUID> = mutableMapOf()

    init {
        // The latest variant cancels the previous page's collectors when a new page id arrives,
        // after first saving the old page's widget state.
        lesson.openPageIds.filterNotNull().launchLatestAndLogErrorIn(scope) { pageId ->
            openPageId?.let { oldPageId ->
                val oldWidgetId = widgetIdsByPageId[oldPageId]
                if (oldWidgetId != null) {
                    saveCollaborativeState(oldPageId, oldWidgetId)
                }
            }
            openPageId = pageId
            // Cleared so labWidgetInfo cannot pair the new page's events with widgets cached from
            // the old page.
            widgetsByWidgetIds.value = emptyMap()
            // coroutineScope keeps both collectors running until the next page id cancels this
            // block.
            coroutineScope {
                openWidgetEvents(pageId).launchAndLogErrorIn(this) {
                    // Only the first open lab counts: if labs A then B open, A stays current until
                    // it leaves the list.
                    openWidgetEvent = it.firstOrNull()
                    openWidgetEvent?.let { widgetEvent ->
                        pageIdsByWidgetId[widgetEvent.widgetId] = pageId
                        widgetIdsByPageId[pageId] = widgetEvent.widgetId
                    }
                }
                lesson.getInteractivePage(pageId).pageContentEvents.launchAndLogErrorIn(this) { pageContentEvent ->
                    cacheKnownWidgets(pageContentEvent)
                }
            }
        }
    }

    fun setOpenLabLessonId(labLessonId: UUID?) {
        rawLesson.setOpenLabLessonId(labLessonId)
    }

    val labLessonId: Flow<UUID?>
        get() = rawLesson.openLabLessonId

    /**
     * Folds the page's widget events into the list of open labs in opening order, starting from an
     * empty list. Non-LAB events leave it unchanged; a LAB event other than OPENED removes every
     * entry with its controlId. Example: OPENED c1, OPENED c2, then a non-OPENED LAB event for c1
     * gives [c2]. distinctUntilChanged drops the repeats that non-lab events produce.
     */
    internal fun openWidgetEvents(pageId: UUID): Flow<List<InteractiveWidgetEvent>> {
        return lesson.getInteractivePage(pageId)
            .activeWidgetEvents
            .scan<InteractiveWidgetEvent, List<InteractiveWidgetEvent>>(emptyList()) { list, widgetEvent ->
                if (widgetEvent.widgetType == WidgetType.LAB) {
                    if (widgetEvent.type == InteractiveWidgetEventType.OPENED) {
                        list + widgetEvent
                    } else {
                        list.filter { it.controlId != widgetEvent.controlId }
                    }
                } else {
                    list
                }
            }
            .distinctUntilChanged()
    }

    /**
     * For each open page, pairs the first open lab event with its cached widget; an empty
     * OpenLabWidgetInfo is emitted until both are known, and before any page id arrives.
     */
    open val labWidgetInfo: Flow<OpenLabWidgetInfo> =
        lesson.openPageIds.filterNotNull().transformLatest { pageId ->
            emitAll(
                openWidgetEvents(pageId).combine(
                    widgetsByWidgetIds
                ) { widgetEvents, widgetsByIds ->
                    val widgetEvent = widgetEvents.firstOrNull()
                    val widgetId = widgetEvent?.widgetId
                    val widget = widgetId?.let { widgetsByIds[it]?.labWidget }
                    if (widgetId != null && widget != null) {
                        OpenLabWidgetInfo(
                            pageId,
                            widgetId,
                            widget
                        )
                    } else {
                        OpenLabWidgetInfo()
                    }
                }
            )
        }.emitOnStart(OpenLabWidgetInfo()).distinctUntilChanged()

    internal fun cacheKnownWidgets(event: PageContentEvent) {
        when (event.type) {
            PageContentEventType.ANNOTATION -> cacheKnownWidgetsFromAnnotationEvent(event.annotationEventInfo)
            PageContentEventType.SNAPSHOT -> cacheKnownWidgetsFromSnapshotEvent(event.snapshot)
            else -> {
                // Do nothing
            }
        }
    }

    private fun cacheKnownWidgetsFromAnnotationEvent(eventInfo: AnnotationEventInfo) {
        when (eventInfo.type) {
            // ADD events are expected to carry an annotation; other annotation events leave the
            // cache unchanged.
            AnnotationEventType.ADD -> cacheLabWidgetInfo(eventInfo.annotation!!)
            else -> {
                // Do nothing
            }
        }
    }

    /**
     * Only foreground annotations of a snapshot are scanned for labs.
     */
    private fun cacheKnownWidgetsFromSnapshotEvent(snapshot: PageSnapshot) {
        snapshot.foreground.forEach { annotation ->
            cacheLabWidgetInfo(annotation)
        }
    }

    private fun cacheLabWidgetInfo(annotation: PageAnnotation) {
        if (annotation.widget?.type == WidgetType.LAB) {
            val widget = annotation.widget!!
            // Assigning a new map, rather than mutating one, is what makes the StateFlow emit.
            widgetsByWidgetIds.value += widget.widgetId to widget
            annotationByWidgetId[widget.widgetId] = annotation
        }
    }

    /**
     * Hands block the page's interactive widget for the first open lab's controlId, or null when
     * no lab is open; a page switch or a change in the open list cancels the flow returned by the
     * previous block call.
     */
    private fun <T> flatMapLatestOnInteractiveWidgets(block: (LabInteractiveWidget?) -> Flow<T>): Flow<T> {
        return lesson.openPageIds.filterNotNull().transformLatest { pageId ->
            emitAll(
                openWidgetEvents(pageId)
                    .flatMapLatest { widgetEvents ->
                        if (widgetEvents.isNotEmpty()) {
                            val controlId = widgetEvents.first().controlId
                            val interactiveWidget = lesson.getInteractivePage(pageId)
                                .getInteractiveWidget(controlId, WidgetType.LAB)
                            // The widget looked up with WidgetType.LAB is expected to be a
                            // LabInteractiveWidget; the cast throws otherwise.
                            block(interactiveWidget as LabInteractiveWidget)
                        } else {
                            block(null)
                        }
                    }
            )
        }
    }

    /**
     * Does nothing unless a page is open and the open widget event is a LAB event with a
     * controlId.
     */
    open fun reset() {
        run {
            val pageId = openPageId ?: return@run
            val controlId = openWidgetEvent?.controlId ?: return@run
            val widgetType = openWidgetEvent?.widgetType ?: return@run
            if (widgetType != WidgetType.LAB) {
                return@run
            }
            val interactiveWidget = lesson.getInteractivePage(pageId).getInteractiveWidget(controlId, WidgetType.LAB)
            (interactiveWidget as LabInteractiveWidget).reset()
        }
    }

    open suspend fun openResource(resourceId: UUID?): LessonResource? {
        return resourceId?.let { rawLesson.resolveResourceId(it) }
    }

    /**
     * Emits the open lab widget's reset values; while no lab is open it never emits.
     */
    open val resets: Flow<Long> =
        flatMapLatestOnInteractiveWidgets {
            it?.resets ?: neverFlow()
        }

    /**
     * While a lab is open the state is only cached, to be written on a page switch or closeWidget;
     * with no open lab and a known page for the widget it is written straight away.
     */
    open fun cacheCollaborativeState(widgetId: UUID, collaborativeStateJson: String) {
        cachedCollaborativeStateByWidgetId[widgetId] = collaborativeStateJson
        if (openWidgetEvent == null) {
            val pageId = pageIdsByWidgetId[widgetId]
            if (pageId != null) {
                saveCollaborativeState(pageId, widgetId)
            }
        }
    }

    /**
     * The returns inside run leave the whole function, so a cached entry whose widget has no
     * cached annotation is kept rather than removed.
     */
    private fun saveCollaborativeState(pageId: UUID, widgetId: UUID) {
        run {
            val collaborativeStateJson = cachedCollaborativeStateByWidgetId[widgetId] ?: return
            val annotation = annotationByWidgetId[widgetId] ?: return
            val labWidget = annotation.widget!!.labWidget!!.copy(
                activityCollaborativeState = collaborativeStateJson
            )

            val source = SimplePageContentSource(
                PageContentEvent.getAnnotationEvent(
                    AnnotationEventInfo(
                        type = AnnotationEventType.UPDATE,
                        annotationId = annotation.id,
                        originatorId = null,
                        annotation = annotation.copy(
                            widget = annotation.widget!!.copy(
                                labWidget = labWidget
                            )
                        )
                    )
                )
            )
            // The edit runs in scope, so this returns before the page is changed; failures are
            // logged there.
            scope.launchAndLogError {
                lesson.getInteractivePage(pageId).editPageContent(source)
            }
        }
        // Reached only after the update was launched, so the same state is not written twice.
        cachedCollaborativeStateByWidgetId.remove(widgetId)
    }

    /**
     * Only acts while a lab is open, and silently skips widgets whose annotation was never cached.
     */
    open fun updateActivityJson(widgetId: UUID, activityJson: String) {
        if (openWidgetEvent != null) {
            run {
                val annotation = annotationByWidgetId[widgetId] ?: return@run
                val labWidget = annotation.widget!!.labWidget!!.copy(
                    activityJson = activityJson
                )
                val source = SimplePageContentSource(
                    PageContentEvent.getAnnotationEvent(
                        AnnotationEventInfo(
                            type = AnnotationEventType.UPDATE,
                            annotationId = annotation.id,
                            originatorId = null,
                            annotation = annotation.copy(
                                widget = annotation.widget!!.copy(
                                    labWidget = labWidget
                                )
                            )
                        )
                    )
                )
                scope.launchAndLogError {
                    // Requires the widget to have been opened on some page; without a
                    // pageIdsByWidgetId entry the lookup throws inside the launched coroutine,
                    // where it is logged.
                    lesson.getInteractivePage(pageIdsByWidgetId[widgetId]!!).editPageContent(source)
                }
            }
        }
    }

    /**
     * Saves the page widget's state before closing, then clears the open lab lesson id and closes
     * the widget; does nothing without an open page and open widget event.
     */
    open fun closeWidget() {
        val pageId = openPageId ?: return
        val controlId = openWidgetEvent?.controlId ?: return
        widgetIdsByPageId[pageId]?.let { widgetId ->
            saveCollaborativeState(pageId, widgetId)
        }
        rawLesson.setOpenLabLessonId(null)
        lesson.getInteractivePage(pageId).getInteractiveWidget(controlId, WidgetType.LAB).close()
    }

}
