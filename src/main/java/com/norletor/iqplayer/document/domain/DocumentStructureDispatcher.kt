/*
 * Implements the editor interface by handing each call to the launcher through launchElseLogError,
 * with the source and page or snapshot captured in the block. The real editor comes from the
 * delegate factory, which runs only when the first launched block touches it; every later block
 * reuses that instance.
 */
package com.norletor.iqplayer.document.domain

import com.norletor.commonplayer.util.kotlin.SerialLauncher
import com.norletor.commonplayer.util.kotlin.launchElseLogError
import com.norletor.iqplayer.lesson.domain.DocumentStructurePage
import com.norletor.iqplayer.lesson.domain.DocumentStructureSnapshot

/**
 * Wrapper for [DocumentStructureEditor] that runs all operations in separate coroutines.
 */
internal class DocumentStructureDispatcher(
    private val launcher: SerialLauncher,
    private val delegate: () -> DocumentStructureEditor
) : DocumentStructureEditor {
    /**
     * Kotlin's by lazy is synchronized by default, so the factory runs once even if blocks run on
     * different threads.
     */
    private val lazyDelegate: DocumentStructureEditor by lazy {
        delegate()
    }

    override fun setDocumentStructure(source: String?, snapshot: DocumentStructureSnapshot) {
        launcher.launchElseLogError {
            lazyDelegate.setDocumentStructure(source, snapshot)
        }
    }

    override fun addPage(source: String?, page: DocumentStructurePage) {
        launcher.launchElseLogError {
            lazyDelegate.addPage(source, page)
        }
    }

    override fun deletePage(source: String?, page: DocumentStructurePage) {
        launcher.launchElseLogError {
            lazyDelegate.deletePage(source, page)
        }
    }
}
