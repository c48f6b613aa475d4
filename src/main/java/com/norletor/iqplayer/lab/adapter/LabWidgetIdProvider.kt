/*
 * Collects the keys of the widgets in a lesson's shared "pages" node whose activity JSON marks
 * them as collaborative, handout or whole-class. getWidgetIds awaits the messaging session, takes
 * a single value event from the node, turns its map back into JSON and decodes it into the Page,
 * Widgets and Widget model. It then runs each widget's activity JSON through ActivityJsonParser.
 */
package com.norletor.iqplayer.lab.adapter

import com.norletor.commonplayer.realtime.database.singleValueChangeEvent
import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.iqplayer.lab.domain.ActivityJsonParser
import com.norletor.iqplayer.util.json.moshiReflection
import com.norletor.iqplayer.util.json.toJson
import com.norletor.iqplayer.util.json.unescapeJsonString
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Types
import java.io.IOException
import kotlinx.coroutines.Deferred

class LabWidgetIdProvider(
    val lessonId: String,
    private val realtimeMessagingSession: Deferred<RealtimeMessagingSession>
) {
    data class Page(
        val webWidgets: Widgets?
    )

    data class Widgets(
        val widgets: Map<String, Widget>?
    )

    data class Widget(
        val activityJson: String?
    )

    /**
     * Moshi cannot build the generic Map<String, Page> from a class literal, so the type is
     * assembled here for the adapter.
     */
    private val mapType = Types.newParameterizedType(
        Map::class.java,
        String::class.java,
        Page::class.java
    )

    private val pageMapAdapter = moshiReflection.adapter<Map<String, Page>>(mapType)
    private val activityJsonParser = ActivityJsonParser()

    suspend fun getWidgetIds(): Set<String> {
        val realtimeCollaborationSpace = realtimeMessagingSession.await().getCollaborationSpace(lessonId)
        val pageMapValue = realtimeCollaborationSpace.getNode("pages").singleValueChangeEvent()
        /**
         * A node with no map value gives an empty set instead of an error.
         */
        val pageMapJson = pageMapValue.map?.toJson() ?: return setOf()
        /**
         * Malformed JSON, JSON that does not match the model, and a null decode result all give an
         * empty set, so callers never see a parse failure.
         */
        val pages = try {
            pageMapAdapter.fromJson(pageMapJson)
        } catch (e: JsonDataException) {
            return setOf()
        } catch (e: IOException) {
            return setOf()
        } ?: return setOf()

        /**
         * Pages with no webWidgets or widgets are skipped. A widget is kept only if its
         * activityJson unescapes and parses: a collaboration of "true" with a named, typed
         * template passes, while a missing template parses to null and counts as false.
         */
        return pages
            .values
            .mapNotNull { page -> page.webWidgets?.widgets }
            .flatMap { widgets -> widgets.entries }
            .filter { widget ->
                widget.value.activityJson?.unescapeJsonString()?.let(activityJsonParser::parse)?.isCollaborativeOrHandout ?: false
            }
            .map { entry -> entry.key }
            .toSet()
    }
}
