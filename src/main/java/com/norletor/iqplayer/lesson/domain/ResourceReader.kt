package com.norletor.iqplayer.lesson.domain

/**
 * This class is used to read resource data based on a lesson resource
 */
interface ResourceReader {
  /**
   * Returns non-null, unlike PageContentSource.openResource, which may return null.
   */
  fun openResource(resource: LessonResource): OpenedResource
}
