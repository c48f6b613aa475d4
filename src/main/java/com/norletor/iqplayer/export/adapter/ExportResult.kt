package com.norletor.iqplayer.export.adapter

/**
 * The results of an export run
 * @property totalPageCount the total number of pages in the lesson that was exported
 * @property buffers the exported image buffers
 */
class ExportResult(val totalPageCount: Int, val buffers: List<ByteArray>)
