package com.norletor.iqplayer.notebook.adapter

import com.norletor.iqplayer.files.sharedadapter.FileHelper
import com.norletor.iqplayer.notebook.adapter.internal.saving.notebook.NotebookZipFile
import com.norletor.iqplayer.util.io.composeXml
import com.norletor.iqplayer.util.io.childElements
import com.norletor.iqplayer.util.io.parseXml
import com.norletor.iqplayer.util.io.tryFindElement

class NotebookFileFixer(
    private val fileHelper: FileHelper,
    private val filePath: String,
    private val fileFixingDirPath: String,
) {
    /**
     * Renames the "pageGroups" organization id in imsmanifest.xml to "pagegroups" and its child elements to "item".
     * If such xml file fixed successfully, subsequent calls will have no side effects.
     */
    fun fixInkScanImsManifest() {
        val zipHelper = fileHelper.zipHelper(filePath)
        val notebookZipFile = NotebookZipFile(zipHelper, fileHelper, fileFixingDirPath)
        val zipEntry = notebookZipFile.getEntry("imsmanifest.xml")

        // An unreadable or unparsable manifest leaves the file untouched.
        val manifest = try {
            zipEntry.load().parseXml()
        } catch (ex: Exception) {
            return
        }

        // Once fixed, this node is gone, so repeat calls return here without writing.
        val invalidOrganizationNode = manifest
            .tryFindElement("//organization[@id=\"pageGroups\"]")
            ?: return

        invalidOrganizationNode.setAttribute("id", "pagegroups")
        invalidOrganizationNode.childElements.forEach {
            // The namespace of each child is kept; only its name changes.
            manifest.renameNode(it, it.namespaceURI, "item")
        }

        zipEntry.save(manifest.composeXml())
    }
}
