/*
 * Runs a fixed five-stage pipeline that turns an existing lesson page into lab content and writes
 * it back over that page. Each stage is an injected function, so this class only orders the stages
 * and passes the page id and conversion type through them.
 */
package com.norletor.iqplayer.labconversion.domain

import com.norletor.iqplayer.lesson.domain.PageContentSource
import com.norletor.notebookplayer.classpanel.server.domain.LessonPageLabConversionType
import java.util.UUID

class LabConverter(
    private val createPageLpp: suspend (pageId: UUID) -> String,
    private val convertPageLppToLabLpp: suspend (conversionRequest: PageLppToLabLppConversionRequest) -> String,
    private val convertLabPageLppToLabPageContent: (labPageLppToLabPageContentConversionRequest: LabPageLppToLabPageContentConversionRequest) -> LabPageContent,
    private val convertLabPageContentToPageContentSource: (pageId: UUID, labPageContent: LabPageContent) -> PageContentSource,
    private val replaceLessonPageWithLabPage: suspend (pageId: UUID, pageContentSource: PageContentSource) -> Unit,
) {
    suspend fun convertAndReplacePage(pageId: UUID, conversionType: LessonPageLabConversionType) {
        val pageLpp = createPageLpp(pageId)
    
        val conversionRequest = PageLppToLabLppConversionRequest(
            pageId = pageId,
            conversionType = conversionType,
            pageLpp = pageLpp,
        )
        // The stages run strictly in order, and each one consumes the previous stage's output; a
        // throw from any stage ends the chain before the page is replaced.
        val labPageLpp = convertPageLppToLabLpp(conversionRequest)
    
        val labPageLppToLabPageContentConversionRequest = LabPageLppToLabPageContentConversionRequest(
            pageId = pageId,
            conversionType = conversionType,
            lpp = labPageLpp
        )
        val labPageContent = convertLabPageLppToLabPageContent(labPageLppToLabPageContentConversionRequest)
        
        val pageContentSource = convertLabPageContentToPageContentSource(pageId, labPageContent)
        
        // Replacement runs last, so the page is edited only after every conversion stage has
        // returned.
        replaceLessonPageWithLabPage(pageId, pageContentSource)
    }
}
