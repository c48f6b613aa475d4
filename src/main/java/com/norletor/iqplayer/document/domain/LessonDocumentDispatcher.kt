/*
 * Implements LessonDocumentEditor by launching each call as a coroutine in saveScope rather than
 * running it on the caller. Page and structure editors come wrapped in dispatchers that share the
 * unlimited launcher, and resource, save and copy calls use that launcher too. Previews go through
 * a separate latest launcher instead. The real editor comes from delegate, which is only built
 * when first needed.
 */
package com.norletor.iqplayer.document.domain

import com.norletor.commonplayer.util.kotlin.latestLauncher
import com.norletor.commonplayer.util.kotlin.launchElseLogError
import com.norletor.commonplayer.util.kotlin.unlimitedLauncher
import com.norletor.iqplayer.lesson.domain.LessonResource
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class LessonDocumentDispatcher(
    saveScope: CoroutineScope,
    private val delegate: () -> LessonDocumentEditor
) : LessonDocumentEditor {

    override fun getPageContentEditor(pageId: UUID): PageContentEditor =
            PageContentDispatcher(launcher) { lazyDelegate.getPageContentEditor(pageId) }

    override fun getDocumentStructureEditor(): DocumentStructureEditor =
            DocumentStructureDispatcher(launcher) { lazyDelegate.getDocumentStructureEditor() }

    override fun addResource(pageId: UUID, resourceId: UUID, resource: LessonResource) {
        launcher.launchElseLogError { lazyDelegate.addResource(pageId, resourceId, resource) }
    }

    override fun saveFilePreview(byteArray: ByteArray) {
        // bytearray can be large for examples
        // when notebook has images and to not
        // put memory pressure we put a filter
        // to only allow the latest preview to be saved
        previewLauncher.launchElseLogError {
            // Waiting 250 ms before writing gives a newer preview time to supersede this one on
            // the latest launcher.
            delay(250)
            lazyDelegate.saveFilePreview(byteArray)
        }
    }

    override fun saveFile() {
        launcher.launchElseLogError {
            lazyDelegate.saveFile()
        }
    }

    override fun saveFileCopy(destPath: String) {
        launcher.launchElseLogError {
            lazyDelegate.saveFileCopy(destPath)
        }
    }

    /**
     * These properties are initialized during construction, so they exist before any override can
     * run, even though they are declared last.
     */
    private val launcher = saveScope.unlimitedLauncher()
    private val previewLauncher = saveScope.latestLauncher()
    /**
     * The result of delegate is cached after its first successful call, which may happen inside a
     * launched coroutine rather than on the caller.
     */
    private val lazyDelegate by lazy { delegate() }
}
