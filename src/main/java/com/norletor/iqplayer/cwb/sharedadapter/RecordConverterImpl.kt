/*
 * Converts between JSON and native CWB records through an LppDocument built from the cache handle
 * and LPP version. Raw Long handles are wrapped in CWB handle objects tagged with the version's
 * record version. Before any record becomes JSON, CwbRecordCloner clones it and only the clone's
 * released handle is passed on, so the caller's own records are never handed to the converter.
 * Page backgrounds travel as a page style plus its annotations, with the style id set to
 * DEFAULT_STYLE_ID in both directions.
 */
package com.norletor.iqplayer.cwb.sharedadapter

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordHandle
import com.norletor.bindings.cwbdocument.CwbPageStyleRecordHandle
import com.norletor.bindings.lppdocument.LppDocument
import com.norletor.bindings.lppdocument.LppVersion
import com.norletor.bindings.whiteboard.IWhiteboard
import com.norletor.iqplayer.util.cwb.CwbRecordCloner

/**
 * Implements conversion between LPP JSON and CWB records.
 */
class RecordConverterImpl(
    private val base64CacheHandle: Long,
    private val lppVersion: LppVersion,
    headlessWhiteboard: IWhiteboard
) : RecordConverter {
    private val converter = LppDocument(lppVersion, base64CacheHandle)
    private val cwbRecordCloner = CwbRecordCloner(headlessWhiteboard, lppVersion)

    override fun convertJsonToAnnotationRecord(json: String): AnnotationRecordHandle? {
        val recordHandle = converter.recordHandleFromJson(json)
        // A zero handle is treated as no record, so the caller gets null instead of a wrapper
        // around an empty handle.
        if (recordHandle == 0L) {
            return null
        }

        return CwbAnnotationRecordHandle(recordHandle, lppVersion.toRecordVersion())
    }

    override fun convertAnnotationRecordToJson(record: AnnotationRecordHandle): String {
        val clonedHandle = cwbRecordCloner.cloneAnnotationRecord(record)

        // The clone's handle is taken out of its wrapper and given to jsonFromRecordHandle, not
        // the handle of the record passed in.
        return converter.jsonFromRecordHandle(clonedHandle.release())
    }

    override fun convertJsonToPageBackgroundRecordSet(json: String): PageBackgroundRecordSet {
        // Filled by styleFromJson with the handles of the background annotations
        val annotationRecordHandles = ArrayList<Long>()
        val style = CwbPageStyleRecordHandle(converter.styleFromJson(json, annotationRecordHandles), lppVersion.toRecordVersion())
        // Both directions use the same fixed id, so a round trip gives the same style id whatever
        // the JSON held.
        style.id = DEFAULT_STYLE_ID
        val backgroundAnnotations = annotationRecordHandles.map { CwbAnnotationRecordHandle(it, lppVersion.toRecordVersion()) }

        return PageBackgroundRecordSet(style, backgroundAnnotations)
    }

    override fun convertPageBackgroundRecordSetToJson(backgroundRecords: PageBackgroundRecordSet): String {
        val pageStyleHandle = cwbRecordCloner.clonePageStyleRecord(backgroundRecords.pageStyle).apply {
            id = DEFAULT_STYLE_ID
        }.release()

        val annotationHandles = backgroundRecords.annotations
            .map { cwbRecordCloner.cloneAnnotationRecord(it).release() }

        // The list of released clone handles is copied into an ArrayList before it is passed to
        // the binding.
        return converter.jsonPageStyleFromAnnotations(pageStyleHandle, ArrayList(annotationHandles))
    }

    /**
     * Nothing to free here, because the cache handle is passed in from outside.
     */
    override fun close() {}
}
