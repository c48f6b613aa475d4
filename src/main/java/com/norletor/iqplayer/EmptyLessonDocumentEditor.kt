package com.norletor.iqplayer

import com.norletor.iqplayer.document.domain.DocumentStructureEditor
import com.norletor.iqplayer.document.domain.LessonDocumentEditor
import com.norletor.iqplayer.document.domain.PageContentEditor
import com.norletor.iqplayer.lesson.domain.DocumentStructurePage
import com.norletor.iqplayer.lesson.domain.DocumentStructureSnapshot
import com.norletor.iqplayer.lesson.domain.LessonResource
import java.util.UUID

internal object EmptyLessonDocumentEditor : LessonDocumentEditor {

    override fun saveFile() {
    }

    /**
     * An expression body with an object expression, so each call builds a new no-op structure
     * editor rather than sharing one instance.
     */
    override fun getDocumentStructureEditor(): DocumentStructureEditor =
        object : DocumentStructureEditor {
            override fun setDocumentStructure(source: String?, snapshot: DocumentStructureSnapshot) {
            }

            override fun addPage(source: String?, page: DocumentStructurePage) {
            }

            override fun deletePage(source: String?, page: DocumentStructurePage) {
            }
        }

    /**
     * The pageId is ignored; every page gets the same shared EmptyPageContentEditor singleton.
     */
    override fun getPageContentEditor(pageId: UUID): PageContentEditor {
        return EmptyPageContentEditor
    }

    override fun saveFileCopy(destPath: String) {
    }

    override fun saveFilePreview(byteArray: ByteArray) {
    }

    override fun addResource(pageId: UUID, resourceId: UUID, resource: LessonResource) {
    }

}
