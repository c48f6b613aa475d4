/*
 * Holds string keys for the children of a lesson node and slash-joined child paths inside a page
 * node. Several page paths are built by prefixing a parent key, so PAGE_SIZE becomes "meta/size"
 * and PAGE_BACKGROUND_ANNOTATIONS becomes "style/annotations".
 */
package com.norletor.iqplayer.realtime.adapter

internal class LppConstants {
    
    companion object {

        const val LESSON_META = "meta"

        const val LESSON_VERSION = "version"

        const val LESSON_PAGES = "pages"

        const val LESSON_OPEN_PAGE = "page"

        const val LESSON_RESOURCE_MAP = "resourceMap"

        const val LESSON_PAGE_GROUPS = "pageGroups"

        const val PAGE_METADATA = "meta"

        const val PAGE_STYLE = "style"

        const val PAGE_TYPE = "type"

        const val PAGE_SIZE = "$PAGE_METADATA/size"

        const val PAGE_TITLE = "$PAGE_METADATA/title"

        const val PAGE_SCREEN_SHADE = "$PAGE_METADATA/screenshade"

        const val PAGE_CANVAS = "$PAGE_METADATA/canvas"

        const val PAGE_BACKGROUND_ANNOTATIONS = "$PAGE_STYLE/annotations"

        const val PAGE_FOREGROUND_ANNOTATIONS = "foreground/annotations"

        const val PAGE_WIDGETS_PATH = "webWidgets/widgets"

        const val PAGE_VERSION_PATH = "version"

        /**
         * Resolves to "version/minVersion".
         */
        const val PAGE_MIN_VERSION_PATH = "$PAGE_VERSION_PATH/minVersion"

    }
}
