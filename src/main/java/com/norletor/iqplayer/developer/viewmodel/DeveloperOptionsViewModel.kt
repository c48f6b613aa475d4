/*
 * Reads a lesson resource's bytes by passing it to the injected ResourceReader's readBytes
 * extension; the developer panel calls it on Dispatchers.IO.
 */
package com.norletor.iqplayer.developer.viewmodel

import com.norletor.iqplayer.lesson.domain.BytesLessonResource
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.ResourceReader
import com.norletor.iqplayer.lesson.domain.readBytes

class DeveloperOptionsViewModel(
    private val resourceReader: ResourceReader,
) {
    fun readResourceBytes(resource: LessonResource): BytesLessonResource {
        return resourceReader.readBytes(resource)
    }
}
