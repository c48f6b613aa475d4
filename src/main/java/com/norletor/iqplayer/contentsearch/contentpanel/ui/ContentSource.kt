/*
 * The kinds of content source a board row can launch when clicked.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.ui

enum class ContentSource {
    Gallery,
    Camera
}
