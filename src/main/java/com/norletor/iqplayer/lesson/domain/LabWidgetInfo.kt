/*
 * Holds a lab widget's activity JSON, optional collaborative-state JSON and resource ids, and
 * works out the activity kind and run state from them on request.
 */
package com.norletor.iqplayer.lesson.domain

import com.norletor.iqplayer.lab.domain.ActivityJsonParser
import com.norletor.iqplayer.labcstate.domain.LabCollaborativeActivityRunState
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import timber.log.Timber

data class LabWidgetInfo(
    val activityJson: String,
    val activityCollaborativeState: String?,
    val resources: Map<String, UUID>,
) {

    /**
     * Parses activityJson again on every read; null when the parser returns nothing.
     */
    val activityType: LabActivityType?
        get() = ActivityJsonParser().parse(activityJson)?.labActivityType

    /**
     * Reads activity.state as a string and maps it to an enum constant by name; a missing step
     * gives null, while malformed JSON or an unknown name is logged and also gives null.
     */
    fun getRunState() = try {
        activityCollaborativeState
            ?.run(Json.Default::parseToJsonElement)
            ?.jsonObject?.get("activity")
            ?.jsonObject?.get("state")
            ?.jsonPrimitive?.contentOrNull
            ?.run(LabCollaborativeActivityRunState::valueOf)
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        Timber.e(t)
        null
    }
}
