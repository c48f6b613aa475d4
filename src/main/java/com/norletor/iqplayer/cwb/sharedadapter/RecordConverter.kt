package com.norletor.iqplayer.cwb.sharedadapter

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle

/**
 * Converts records to JSON and back; close it when finished, as it is AutoCloseable.
 */
interface RecordConverter : AutoCloseable{
    fun convertJsonToAnnotationRecord(json : String) : AnnotationRecordHandle
    fun convertAnnotationRecordToJson(record: AnnotationRecordHandle) : String
    fun convertJsonToPageBackgroundRecordSet(json: String) : PageBackgroundRecordSet
    fun convertPageBackgroundRecordSetToJson(backgroundRecords: PageBackgroundRecordSet) : String
}
