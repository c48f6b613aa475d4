/*
 * Owns its own Base64EncodedImageCache and a RecordConverterImpl built on that cache's native
 * pointer, and forwards every conversion call to it unchanged. The cache is created by the public
 * constructor, and the delegate's default argument reads the pointer from it. Calling close
 * releases both of them.
 */
package com.norletor.iqplayer.cwb.sharedadapter

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.lppdocument.LppVersion
import com.norletor.bindings.notebookdocument.Base64EncodedImageCache
import com.norletor.bindings.whiteboard.IWhiteboard

/**
 * Managed stand alone implementation of the record converter
 */
class StandAloneRecordConverter private constructor(
    private val cache: Base64EncodedImageCache,
    private val lppVersion: LppVersion,
    private val headlessWhiteboard: IWhiteboard,
    private val recordConverter: RecordConverter = RecordConverterImpl(cache.unsafePointerToBase64EncodedImageResourceManager, lppVersion, headlessWhiteboard)
) : RecordConverter {
    /**
     * Public entry point, so callers cannot pass in a cache or delegate and this object always
     * owns both.
     */
    constructor(
        lppVersion: LppVersion,
        headlessWhiteboard: IWhiteboard
    ) : this(Base64EncodedImageCache(), lppVersion, headlessWhiteboard)

    /**
     * The delegate is closed before the cache, so the cache whose pointer it holds is still open
     * while it closes.
     */
    override fun close() {
        recordConverter.close()
        cache.close()
    }

    override fun convertAnnotationRecordToJson(record: AnnotationRecordHandle): String {
        return recordConverter.convertAnnotationRecordToJson(record)
    }

    override fun convertJsonToAnnotationRecord(json: String): AnnotationRecordHandle? {
        return recordConverter.convertJsonToAnnotationRecord(json)
    }

    override fun convertJsonToPageBackgroundRecordSet(json: String): PageBackgroundRecordSet {
        return recordConverter.convertJsonToPageBackgroundRecordSet(json)
    }

    override fun convertPageBackgroundRecordSetToJson(backgroundRecords: PageBackgroundRecordSet): String {
        return recordConverter.convertPageBackgroundRecordSetToJson(backgroundRecords)
    }
}
