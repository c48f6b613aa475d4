/*
 * Scales annotation records by putting them, for the length of one call, on a scratch page of the
 * app-wide whiteboard document. The page scaler runs on that page, and the scaled records are read
 * back before being removed. The scratch page is inserted once, when the object is first used.
 * scaleContent is synchronized, so two callers never share the page's contents at the same time.
 */
package com.norletor.iqplayer.cwb.glue

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.RecordVersion
import com.norletor.bindings.cwbdocument.createPageRecordHandle
import com.norletor.bindings.smartgraphictypes.SizeD
import com.norletor.bindings.whiteboard.document.ScaleMode
import com.norletor.iqplayer.cwb.sharedadapter.AnnotationScaler
import com.norletor.iqplayer.util.android.toRectF
import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID

object GlobalAnnotationScaler : AnnotationScaler {
    private val document = GLOBAL_WHITEBOARD.document!!
    private val pageScaler = document.pageScaler!!
    /**
     * Fixed id of the scratch page, created in init and reused by every call.
     */
    private val pageScalerPageId = UUID.fromString("85cb56e5-46e2-4fc3-ab93-09d4ed05efd8")
    private val documentGatewayV2 = document.getDocumentGateway(2)

    init {
        val pageRecord = createPageRecordHandle(RecordVersion.V2)
        pageRecord.id = pageScalerPageId
        pageRecord.size = SizeD(800.0, 600.0)
        documentGatewayV2.insertPageRecord(pageRecord, false)
    }

    @Synchronized
    override fun scaleContent(newBounds: SimpleRect, content: List<AnnotationRecordHandle>): List<AnnotationRecordHandle> {
        // Add the content to scale to the page.
        content.forEach {
            // use pageScalerPageId so that we have no id conflict with any other pages
            document.getDocumentGateway(it.version.raw).insertAnnotationRecord(it.clone(), pageScalerPageId, false)
        }
        pageScaler.scaleContent(pageScalerPageId, newBounds.toRectF(), ScaleMode.ONLY_SCALE_DOWN, false)
        // Each result is looked up by its input record's id, so the returned list follows the
        // order of content.
        val result = content.map { documentGatewayV2.getAnnotationRecord(pageScalerPageId, it.id).get() }
        // Removing the records afterwards leaves the scratch page empty for the next call.
        content.forEach { documentGatewayV2.removeAnnotationRecord(it.id, pageScalerPageId, false) }
        return result
    }

}
