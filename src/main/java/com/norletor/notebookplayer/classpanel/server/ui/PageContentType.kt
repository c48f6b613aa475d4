/*
 * Lists the kinds of content a page can hold, including disabled and unknown pages.
 */
package com.norletor.notebookplayer.classpanel.server.ui

enum class PageContentType {
    UNKNOWN,
    DISABLED,
    CONTENT,
    INDIVIDUAL_ACTIVITY,
    COLLABORATIVE_ACTIVITY,
    YOUTUBE_VIDEO
}
