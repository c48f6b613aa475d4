/*
 * Checks that manifest edits through the notebook file editor land in the right groups and
 * positions, and survive a save. The test copies the whiteboard template, whose group 0 holds
 * page0.svg. It adds and deletes pages in the manifest and writes or removes the matching page
 * files. It then saves and reads the file back through `NfmReaderImpl`.
 */
package com.norletor.iqplayer.notebook.adapter

import android.app.Application
import com.norletor.bindings.cwbdocument.UuidProviderImpl
import com.norletor.iqplayer.files.glue.ZipHelperImpl
import com.norletor.iqplayer.notebook.glue.NfmReaderImpl
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** Pages added and deleted keep the manifest's order, so the file reads back in that order. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImsManifestEditorTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun pagesAreAddedAtTheirIndexIntoNewOrExistingGroupsAndDeletedByIndex() {
        // The test works on a copy in the temporary folder, so the template asset itself is never
        // written to.
        val path = File(folder.root, "lesson.notebook").also {
            File("src/main/assets/templates/notebooks/whiteboard.notebook").copyTo(it)
        }.path
        val zip = ZipHelperImpl(path)
        // The file helper and the resource reader are the ones shared from
        // `NotebookFileSavingAdapterTest`.
        val editor = NotebookFileEditorImpl(zip, folder.newFolder().path, NotebookFileSavingAdapterTest.PlainFileHelper(),
            NotebookFileSavingAdapterTest.NoResources, UuidProviderImpl()) { "" }
        val manifest = editor.editImsManifest()

        // Adding at (0, 0) puts page1.svg in front of page0.svg in group 0. Adding at (1, 0) opens
        // group 1 with page2.svg. The next line reads group 0 back as page1, page0.
        assertEquals("page1.svg", manifest.addNewPageAndGetName(0, 0))
        assertEquals("page2.svg", manifest.addNewPageAndGetName(1, 0))
        assertEquals(listOf("page1.svg", "page0.svg"), listOf(0, 1).map { manifest.getPageResourceName(0, it) })
        // Each page file is created with its file name as its title, and closed straight away.
        listOf("page1.svg", "page2.svg").forEach { editor.createPage(it, it, java.util.UUID.randomUUID()).close() }
        // Deleting (0, 0) removes page1.svg, leaving page0.svg in group 0 and page2.svg in group
        // 1. That is why each group counts one page after the save, and why page (1, 0) is titled
        // page2.svg.
        assertEquals("page1.svg", manifest.deletePageAndGetName(0, 0))
        editor.deletePage("page1.svg")
        editor.saveFile()

        val saved = NfmReaderImpl(path, folder.newFolder().path, false, false, UuidProviderImpl()).readManifest()
        assertEquals(listOf(1, 1), listOf(0, 1).map { saved.getPageCount(it) })
        assertEquals("page2.svg", NfmReaderImpl(path, folder.newFolder().path, false, false, UuidProviderImpl()).readPage(1, 0).title)
    }
}
