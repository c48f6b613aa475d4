package com.norletor.iqplayer.staticlab.glue

/**
 * Slots wrapped in \"...\" are quoted here; bare %s slots must already be valid JS literals.
 */
private const val CONVERT_PAGE_JS =
    "convertPage(%d, %s,\"%s\");"

private const val LOAD_WEB_COLLABORATION_STATE_JS =
    "loadWebCollaborationState(\"%s\",\"%s\",%s);"

private const val REMOVE_FOCUS_FROM_ALL_LONG_ACTIVITIES_JS =
    "removeFocusFromAllLongActivities();"

private const val RESOLVE_PROMISE_FORMAT_JS = "resolvePromise(%s,%s,%s);"
private const val STOP_ALL_SHORT_ACTIVITIES_JS = "stopAllShortActivities();"
