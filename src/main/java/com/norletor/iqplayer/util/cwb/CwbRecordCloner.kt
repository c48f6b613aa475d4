/*
 * Converts whiteboard page-style, page and annotation records to the record version tied to one
 * LPP version, using the gateways of a single whiteboard document. Each clone method copies the
 * record and returns that copy when its raw version already matches. Otherwise it inserts the copy
 * through the gateway of the record's own version, reads it back by id through the target gateway,
 * and removes it again. Construction first inserts a temporary page style and page through the v1
 * gateway, and the annotation round trip uses that page.
 */
package com.norletor.iqplayer.util.cwb

import android.graphics.Color
import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.CWBRecordType
import com.norletor.bindings.cwbdocument.createPageRecordHandle
import com.norletor.bindings.cwbdocument.createPageStyleRecordHandle
import com.norletor.bindings.cwbdocument.PageRecordHandle
import com.norletor.bindings.cwbdocument.PageStyleRecordHandle
import com.norletor.bindings.cwbdocument.RecordVersion
import com.norletor.bindings.cwbdocument.SolidBrush
import com.norletor.bindings.lppdocument.LppVersion
import com.norletor.bindings.smartgraphictypes.SizeD
import com.norletor.bindings.whiteboard.IWhiteboard
import com.norletor.bindings.whiteboard.document.IDocument
import com.norletor.bindings.whiteboard.document.IDocumentGateway
import com.norletor.iqplayer.cwb.glue.GLOBAL_WHITEBOARD
import java.util.UUID
import java.util.concurrent.ExecutionException

/**
 * lppVersion must be V1_4, V2_0 or V3_0, because any other value makes the getValue lookups below
 * throw during construction.
 */
class CwbRecordCloner(
    whiteboard: IWhiteboard,
    lppVersion : LppVersion
) {

    /**
     * Shared cloner that converts records to the LPP 2.0 record version, backed by the global whiteboard.
     **/
    companion object {
        val v2Cloner : CwbRecordCloner = CwbRecordCloner(
            GLOBAL_WHITEBOARD,
            LppVersion.V2_0
        )
    }

    private val whiteboard = whiteboard
    /**
     * The document and both gateways are required, so a null from any of them throws at
     * construction.
     */
    private val document: IDocument = whiteboard.document!!
    private val gatewayV1: IDocumentGateway = document.getDocumentGateway(CWBRecordType.CWBRecordTypeV1.version)!!
    private val gatewayV2: IDocumentGateway = document.getDocumentGateway(CWBRecordType.CWBRecordTypeV2.version)!!
    /**
     * V3_0 shares the v2 gateway and record version 2, so a V3_0 cloner produces the same records
     * as a V2_0 one.
     */
    private val gatewaysByLppVersion = mapOf(
        LppVersion.V1_4 to gatewayV1,
        LppVersion.V2_0 to gatewayV2,
        LppVersion.V3_0 to gatewayV2
    )
    private val gatewaysByCwbRecordVersion = mapOf(
        1 to gatewayV1,
        2 to gatewayV2
    )
    private val cwbRecordVersionByLppVersion = mapOf(
        LppVersion.V1_4 to 1,
        LppVersion.V2_0 to 2,
        LppVersion.V3_0 to 2
    )
    private val resultGateway : IDocumentGateway = gatewaysByLppVersion.getValue(lppVersion)
    /**
     * Example: for V1_4 this is 1, so a record whose raw version is 2 is inserted through
     * gatewayV2 and read back through gatewayV1, while a record whose raw version is 1 is returned
     * as a plain clone.
     */
    private val clonedRecordVersion = cwbRecordVersionByLppVersion.getValue(lppVersion)

    /**
     * These are fresh random ids for the temporary page and style, which stay in the document for
     * the cloner's lifetime because nothing here removes them.
     */
    private val conversionPageId = UUID.randomUUID()
    private val conversionStyleId = UUID.randomUUID()

    init {
        // Create a temporary page style and page in the v1 document.  Cloning an annotation in
        // Whiteboard requires a page id, so annotation records are inserted on this page, then
        // retrieved at the appropriate version by referencing conversionPageId, and then removed.
        val v1RecordVersion = RecordVersion.V1
        val pageStyleRecord = createPageStyleRecordHandle(v1RecordVersion)
        pageStyleRecord.id = conversionStyleId
        pageStyleRecord.background = SolidBrush(Color.WHITE)
        gatewayV1.insertPageStyleRecord(pageStyleRecord)

        val pageRecord = createPageRecordHandle(v1RecordVersion)
        pageRecord.id = conversionPageId
        pageRecord.title = "Page"
        pageRecord.size = SizeD(800.0,600.0)
        gatewayV1.insertPageRecord(pageRecord, false)
    }

    fun clonePageStyleRecord(pageStyleRecord : PageStyleRecordHandle): PageStyleRecordHandle {
        val resultPageStyleRecord = pageStyleRecord.clone()
        val pageStyleRecordVersion = resultPageStyleRecord.version.raw
        if (pageStyleRecordVersion == clonedRecordVersion) {
            return resultPageStyleRecord
        }

        val pageStyleId = pageStyleRecord.id
        // A raw version other than 1 or 2 makes this getValue throw NoSuchElementException.
        gatewaysByCwbRecordVersion.getValue(pageStyleRecordVersion).insertPageStyleRecord(resultPageStyleRecord)
        val result =
            resultGateway.getPageStyleRecord(pageStyleId).get()
        gatewaysByCwbRecordVersion.getValue(pageStyleRecordVersion).removePageStyle(pageStyleId)

        return result
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    fun clonePageRecord(pageRecord : PageRecordHandle): PageRecordHandle {
        val resultPageRecord = pageRecord.clone()
        val pageRecordVersion = resultPageRecord.version.raw
        if (pageRecordVersion == clonedRecordVersion) {
            return resultPageRecord
        }
        // Pages follow the same insert, read-back and remove round trip as page styles, keyed by
        // the page id.
        val pageId = pageRecord.id
        gatewaysByCwbRecordVersion.getValue(pageRecordVersion).insertPageRecord(resultPageRecord, false)
        val result =
            resultGateway.getPageRecord(pageId).get()
        gatewaysByCwbRecordVersion.getValue(pageRecordVersion).removePage(pageId, false)

        return result
    }

    fun cloneAnnotationRecord(annotationRecord : AnnotationRecordHandle) : AnnotationRecordHandle {
        val resultAnnotationRecord = annotationRecord.clone()
        val annotationRecordVersion = resultAnnotationRecord.version.raw
        if (annotationRecordVersion == clonedRecordVersion) {
            return resultAnnotationRecord
        }

        // Insert the record on the temporary page through the gateway of its own version, read it
        // back through the result gateway, and then remove it again.
        val annotationId = annotationRecord.id
        gatewaysByCwbRecordVersion.getValue(annotationRecordVersion).insertAnnotationRecord(resultAnnotationRecord, conversionPageId, false)
        val result = resultGateway.getAnnotationRecord(conversionPageId, annotationId).get()
        gatewaysByCwbRecordVersion.getValue(annotationRecordVersion).removeAnnotationRecord(annotationId, conversionPageId, false)

        return result
    }


}
