/*
 * Maps each lab activity kind to the string that names it in activity data.
 */
package com.norletor.iqplayer.lesson.domain

enum class LabActivityType(val value: String) {
    WORKSPACE("workspace"),
    HANDOUT("handout"),
    WHOLE_CLASS("wholeclass"),
    SUPER_SORT("dropzone"),
    MATCH_EM_UP("matching"),
    RANK_ORDER("ranking"),
    SHOUT_IT_OUT("shout-it-out"),
    MONSTER_QUIZ("teamquiz"),
    TEAM_QUIZ_PRO("teamquiz-pro"),
    RESPONSE_2("assessment"),
    FILL_IN_THE_BLANKS("fillintheblanks"),
    FLIP_OUT("flipcard"),
    GAME_SHOW("gameshow"),
    LABEL_REVEAL("label-reveal"),
    SPEED_UP("speedup");

    companion object {
        /**
         * Reverse index from that string to its enum constant, e.g. "dropzone" gives SUPER_SORT;
         * an unknown string gives null from get.
         */
        val lookup: Map<String, LabActivityType> = values().associateBy { it.value }
    }
}
