package com.norletor.iqplayer.labcstate.adapter

import com.norletor.iqplayer.labcstate.domain.LabCollaborativeActivityRunState
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class LabCollaborativeStateChangeJsonAdapter(
    /**
     * Returns the collaborative state JSON for the passed-in [widgetId], or null if there is none.
     */
    private val getCollaborativeStateJson: (widgetId: String) -> String?,
) {
    fun getEffectiveRunState(widgetId: String): LabCollaborativeActivityRunState? {
        val stateJson = getCollaborativeStateJson(widgetId) ?: return null

        // Malformed JSON or a non-object root throws rather than returning null.
        val rootObject = Json.parseToJsonElement(stateJson).jsonObject

        // An unknown state name makes valueOf throw; a missing state key yields null.
        val state = rootObject["state"]?.jsonPrimitive?.content?.let(LabCollaborativeActivityRunState::valueOf)
        val type = rootObject["type"]?.jsonPrimitive?.content

        return state
            // Special case for workspaces: we return null if the state is for a workspace and there is
            // no team info in it.
            .takeUnless {
                // A custom or teamInfo value that is not an object counts as missing.
                type == "workspace" && (rootObject["custom"] as? JsonObject)?.get("teamInfo") as? JsonObject == null
            }
    }
}
