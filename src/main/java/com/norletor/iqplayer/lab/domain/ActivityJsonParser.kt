/*
 * Turns raw activity JSON into ActivityJsonInfo. It returns null when decoding throws, or when the
 * template, its name or its type is missing.
 */
package com.norletor.iqplayer.lab.domain

import com.norletor.iqplayer.util.json.moshiReflection

class ActivityJsonParser {
    private val activityJsonAdapter = moshiReflection.adapter<ActivityJson>(ActivityJson::class.java)

    fun parse(activityJson: String): ActivityJsonInfo? {
        return try {
            val json = activityJsonAdapter.fromJson(activityJson) ?: return null
            val template = json.template ?: return null
            // Collaboration may arrive as a boolean or as a string. Only the string "true", in any
            // letter case, gives true.
            val isCollaborative = when (json.collaboration) {
                is Boolean -> json.collaboration
                is String -> json.collaboration.toBoolean()
                else -> false
            }

            ActivityJsonInfo(
                rawJson = activityJson,
                isCollaborative = isCollaborative,
                templateName = template.name ?: return null,
                templateType = template.type ?: return null,
                styleName = json.style?.name
            )
        } catch (e: Exception) {
            null
        }
    }
}
