/*
 * Tags which chunk of page state a PageContentEvent carries.
 */
package com.norletor.iqplayer.lesson.domain

enum class PageContentEventType {
  TITLE, STYLE, CANVAS, SCREENSHADE, ANNOTATION, SNAPSHOT
}
