/*
 * Edits a notebook zip archive: its manifest, its SVG pages, its images and its preview. Every
 * entry goes through one NotebookZipFile that stages work in the fileEditing subdirectory, and the
 * zip helper is flushed only by saveFile or saveFileCopy. Page editors are cached per page name
 * and counted: each editPage or createPage call returns a wrapper, and the shared editor is closed
 * and dropped only when every wrapper is closed and it holds no unsaved updates. The lab and video
 * template notebooks are written once, when the first page editor is built.
 */
package com.norletor.iqplayer.notebook.adapter

import com.norletor.bindings.cwbdocument.NotebookIdGeneratorImpl
import com.norletor.bindings.cwbdocument.UuidProvider
import com.norletor.iqplayer.files.sharedadapter.FileHelper
import com.norletor.iqplayer.files.sharedadapter.ZipHelper
import com.norletor.iqplayer.lesson.domain.FileLessonResource
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.ResourceReader
import com.norletor.iqplayer.notebook.adapter.internal.saving.notebook.ImsManifestEditorImpl
import com.norletor.iqplayer.notebook.adapter.internal.saving.notebook.NotebookZipFile
import com.norletor.iqplayer.notebook.adapter.internal.saving.notebook.SvgPageEditorImpl
import com.norletor.iqplayer.util.io.composeFileName
import java.io.File
import java.util.UUID

class NotebookFileEditorImpl(
    private val zipHelper: ZipHelper,
    private val workingDirPath: String,
    private val fileHelper: FileHelper,
    private val resourceReader: ResourceReader,
    private val uuidProvider: UuidProvider,
    private val getExtensionFromMimeType: (String) -> String,
) : NotebookFileEditor {
    /**
     * Staging directory for entries of the edited notebook; the lab template stages into its own
     * sibling directory, while the video template stages straight into workingDirPath.
     */
    private val fileEditingDirPath = "$workingDirPath/fileEditing"
    private val labTemplateDirPath = "$workingDirPath/labTemplate"

    private val notebookZipFile = NotebookZipFile(zipHelper, fileHelper, fileEditingDirPath)
    /**
     * Keyed by page name. A holder stays here after its editor is dropped and is removed only by
     * deletePage.
     */
    private val svgPageEditorHolderMap = mutableMapOf<String, PageEditorHolder>()

    /**
     * StreamOrFileData is sealed, so this when covers both subclasses without an else branch.
     */
    private fun saveEntry(entryName: String, data: StreamOrFileData) {
        val zipEntry = notebookZipFile.getEntry(entryName)
        when (data) {
            is FileData -> zipEntry.saveFromFile(data.path)
            is StreamData -> zipEntry.saveStream(data.stream)
        }
    }

    /**
     * Built on first use, so the manifest entry is opened only when first edited; every later call
     * returns the same editor.
     */
    private val imsManifestEditor by lazy { ImsManifestEditorImpl(notebookZipFile.getEntry("imsmanifest.xml")) }

    override fun editImsManifest(): ImsManifestEditor = imsManifestEditor

    override fun editPage(
        pageName: String,
        pageTitle: String,
    ): SvgPageEditor {
        return getPageEditorHolder(pageName, pageTitle).getPageEditor()
    }

    override fun createPage(
        pageName: String,
        pageTitle: String,
        pageId: UUID,
    ): SvgPageEditor {
        val pageEditorHolder = getPageEditorHolder(pageName, pageTitle)
        val pageEditor = pageEditorHolder.getPageEditor()
        // getPageEditor has just set editor, so this call runs. It also runs when the holder was
        // already cached from an earlier editPage.
        pageEditorHolder.editor?.createEmptyPage(pageId)
        return pageEditor
    }

    /**
     * Drops the cached holder, removes the page's binary entry and clears the UUID mappings stored
     * under the page name.
     */
    override fun deletePage(pageName: String) {
        svgPageEditorHolderMap.remove(pageName)
        val zipEntry = notebookZipFile.getEntry(pageName)
        zipEntry.removeBinary()
        uuidProvider.removeByNotebookId(pageName)
    }

    /**
     * Each new editor gets fresh NotebookZipFile views of both templates; reading
     * labTemplateZipPath or videoTemplateZipPath here triggers their one-time write.
     */
    private fun createPageEditor(
        pageName: String,
        pageTitle: String,
    ) = SvgPageEditorImpl(
        fileEntry = notebookZipFile.getEntry(pageName),
        title = pageTitle,
        labTemplate =
            NotebookZipFile(
                fileHelper.zipHelper(labTemplateZipPath),
                fileHelper,
                labTemplateDirPath,
            ),
        videoTemplate =
            NotebookZipFile(
                fileHelper.zipHelper(videoTemplateZipPath),
                fileHelper,
                workingDirPath,
            ),
        uuidProvider = uuidProvider,
        notebookIdGenerator = NotebookIdGeneratorImpl(),
    )

    override fun addResource(
        resourceId: UUID,
        resource: LessonResource,
    ): String {
        if (resource is FileLessonResource) {
            val file = File(resource.path)
            val fileName = file.name
            // Checks the resource's original file name. If images/photo.jpg already exists,
            // photo.jpg is returned and nothing is written. Otherwise the file is stored under a
            // name built from resourceId.
            if (!zipHelper.entryExists("images/$fileName")) {
                val transformedFileName = composeFileName(resourceId.toString(), file.extension)
                saveEntry("images/$transformedFileName", FileData(resource.path))
                return transformedFileName
            }
            return fileName
        }
        // saveEntry runs inside use, so the stream stays open while it is saved and is closed
        // afterwards, even if saving throws.
        return resourceReader.openResource(resource).use {
            val fileExtension = getExtensionFromMimeType(it.mimeType)
            val fileName = composeFileName(resourceId.toString(), fileExtension)
            saveEntry("images/$fileName", StreamData(it.stream))
            fileName
        }
    }

    override fun savePreview(buffer: ByteArray) {
        val zipEntry = notebookZipFile.getEntry("preview.png")
        // The entry gets a lambda that returns this same array instead of the bytes being written
        // now.
        zipEntry.saveByteArrayDelayed { buffer }
    }

    override fun saveFile() {
        zipHelper.flush()
    }

    override fun saveFileCopy(destPath: String) {
        // Flushing first makes the copy include pending edits.
        zipHelper.flush()
        fileHelper.copyFile(zipHelper.zipPath, destPath, true)
    }

    private fun getPageEditorHolder(
        pageName: String,
        pageTitle: String,
    ) = svgPageEditorHolderMap.computeIfAbsent(pageName) { PageEditorHolder(pageName, pageTitle) }

    private val labTemplateZipPath by lazy {
        val path = "$workingDirPath/shoutItOut.notebook"
        fileHelper.writeShoutItOutFile(path)
        path
    }

    private val videoTemplateZipPath by lazy {
        val path = "$workingDirPath/video.notebook"
        fileHelper.writeVideoFile(path)
        path
    }

    private inner class PageEditorHolder(
        private val pageName: String,
        private val pageTitle: String,
    ) {
        var editor: SvgPageEditorImpl? = null
        /**
         * Number of wrappers handed out and not yet closed.
         */
        var counter = 0

        fun getPageEditor(): SvgPageEditor {
            // A null editor means none exists yet or the last close dropped it, so a new one is
            // built.
            editor ?: run {
                editor = createPageEditor(pageName, pageTitle)
            }
            counter++

            return object : SvgPageEditor by (editor!!) {
                private var isClosed = false
                override fun close() {
                    if (!isClosed) {
                        isClosed = true
                        counter--
                        if (counter == 0 && !editor!!.containsUnsavedUpdates) {
                            editor!!.close()
                            editor = null
                        }
                    }
                }
            }
        }
    }
}
