/*
 * Holds a parsed activity's collaboration flag and template names. The template type is mapped to
 * a LabActivityType through LabActivityType.lookup, and each boolean property classifies the
 * result.
 */
package com.norletor.iqplayer.lab.domain

import com.norletor.iqplayer.lesson.domain.LabActivityType

data class ActivityJsonInfo(
    val rawJson: String,
    val isCollaborative: Boolean,
    val templateName: String,
    val templateType: String,
    val styleName: String? = null
) {
    val labActivityType: LabActivityType?
        get() {
            return LabActivityType.lookup[templateType]
        }

    val isLabCActivity: Boolean
        get() {
            // This is a membership test against a fixed list. An unknown templateType gives a null
            // type, which is not in the list, so the result is false.
            return labActivityType in listOf(
                LabActivityType.SHOUT_IT_OUT,
                LabActivityType.MONSTER_QUIZ,
                LabActivityType.TEAM_QUIZ_PRO,
                LabActivityType.RESPONSE_2,
                LabActivityType.SUPER_SORT,
                LabActivityType.MATCH_EM_UP,
                LabActivityType.RANK_ORDER,
                LabActivityType.HANDOUT,
                LabActivityType.WORKSPACE,
                LabActivityType.WHOLE_CLASS
            )
        }

    /**
     * Handouts and whole-class activities count here even when their collaboration flag is false.
     */
    val isCollaborativeOrHandout: Boolean
        get() {
            return isCollaborative || labActivityType == LabActivityType.HANDOUT || labActivityType == LabActivityType.WHOLE_CLASS
        }

    val isWholeClass: Boolean
        get() {
            return labActivityType == LabActivityType.WHOLE_CLASS
        }
}
