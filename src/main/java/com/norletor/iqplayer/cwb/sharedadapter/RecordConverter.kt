/*
 * Declares conversion between JSON and annotation records or page background record sets, and maps
 * each LPP file version to its record version. It also holds a fixed default page style id.
 */
package com.norletor.iqplayer.cwb.sharedadapter

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.RecordVersion
import com.norletor.bindings.lppdocument.LppVersion
import java.util.UUID

interface RecordConverter : AutoCloseable{
    fun convertJsonToAnnotationRecord(json : String) : AnnotationRecordHandle?
    fun convertAnnotationRecordToJson(record: AnnotationRecordHandle) : String
    fun convertJsonToPageBackgroundRecordSet(json: String) : PageBackgroundRecordSet
    fun convertPageBackgroundRecordSetToJson(backgroundRecords: PageBackgroundRecordSet) : String
}

/**
 * The when covers every LppVersion without an else, so adding an enum constant stops compilation
 * until it is mapped here.
 */
fun LppVersion.toRecordVersion() = when (this) {
    LppVersion.V1_4 -> RecordVersion.V1
    LppVersion.V2_0 -> RecordVersion.V2
    LppVersion.V3_0 -> RecordVersion.V3
}

internal val DEFAULT_STYLE_ID: UUID = UUID.fromString("056094c3-0576-4830-9365-3432624a4884")
