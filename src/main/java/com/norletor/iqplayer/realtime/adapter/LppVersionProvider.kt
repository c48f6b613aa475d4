/*
 * Builds version maps that pair a fixed lesson or page version string with the creator's name and
 * version. The page version also supplies the major version number.
 */
package com.norletor.iqplayer.realtime.adapter

import com.norletor.iqplayer.realtime.LppCreator

private const val MINIMUM_LESSON_VERSION = "1.2.0"
private const val CURRENT_LESSON_VERSION = "1.2.0"

private const val MINIMUM_PAGE_VERSION = "1.4.0"
private const val CURRENT_PAGE_VERSION = "2.0.0"

class LppVersionProvider(private val creator: LppCreator) {

    /**
     * Takes the text before the first dot, so "2.0.0" gives 2.
     */
    val lppMajorVersion = CURRENT_PAGE_VERSION.split(".")[0].toInt()

    val currentLessonVersionMap: Map<String, Any> = createVersionMap(CURRENT_LESSON_VERSION)
    val currentPageVersionMap: Map<String, Any> = createVersionMap(CURRENT_PAGE_VERSION)

    private fun createVersionMap(version: String) = mapOf(
        "minVersion" to version,
        "creator" to mapOf(
            "name" to creator.name,
            "version" to creator.version
        )
    )
}
