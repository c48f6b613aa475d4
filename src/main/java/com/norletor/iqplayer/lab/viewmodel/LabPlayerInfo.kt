/*
 * Holds the data the lab player is given. Every field except isReady has a default, so an instance
 * can be built from isReady alone, leaving the strings empty and collaborativeState and runState
 * null.
 */
package com.norletor.iqplayer.lab.viewmodel

import com.norletor.iqplayer.lab.domain.ActivityJsonInfo
import com.norletor.iqplayer.labcstate.domain.LabCollaborativeActivityRunState

data class LabPlayerInfo(
    val isReady: Boolean,
    val subdomain: String = "",
    val lessonId: String = "",
    val pageId: String = "",
    val htmlPath: String = "",
    val activityJsonInfo: ActivityJsonInfo = ActivityJsonInfo(
        "",
        false,
        "",
        ""
    ),
    val collaborativeState: String? = null,
    val runState: LabCollaborativeActivityRunState? = null,
    val hostAnnotationId: String = ""
)
