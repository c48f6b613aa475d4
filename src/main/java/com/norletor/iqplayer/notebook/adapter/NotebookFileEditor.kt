/*
 * Edits a notebook file. It creates, edits or deletes named pages, edits the IMS manifest, adds
 * resources, stores a preview image, and saves in place or to a copy.
 */
package com.norletor.iqplayer.notebook.adapter

import com.norletor.iqplayer.lesson.domain.LessonResource

import java.util.UUID

interface NotebookFileEditor {
    fun createPage(pageName: String, pageTitle: String, pageId: UUID): SvgPageEditor
    fun editPage(pageName: String, pageTitle: String): SvgPageEditor
    fun deletePage(pageName: String)
    fun editImsManifest(): ImsManifestEditor
    fun addResource(resourceId: UUID, resource: LessonResource): String
    fun savePreview(buffer: ByteArray)
    fun saveFile()
    fun saveFileCopy(destPath: String)
}
