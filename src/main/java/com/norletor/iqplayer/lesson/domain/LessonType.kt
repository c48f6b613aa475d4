/*
 * NONE until a lesson opens; LOCAL for file lessons, CLOUD for remote ones.
 */
package com.norletor.iqplayer.lesson.domain

enum class LessonType {
    NONE,
    LOCAL,
    CLOUD
}
