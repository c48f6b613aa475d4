/*
 * Returns a resource as bytes: byte resources pass through, and others are opened, read fully and
 * closed.
 */
package com.norletor.iqplayer.lesson.domain

sealed class LessonResource
fun ResourceReader.readBytes(resource: LessonResource): BytesLessonResource =
    when (resource) {
        is BytesLessonResource -> resource
        else -> openResource(resource).use { (type, stream) ->
            BytesLessonResource(type, stream.readBytes())
        }
    }
