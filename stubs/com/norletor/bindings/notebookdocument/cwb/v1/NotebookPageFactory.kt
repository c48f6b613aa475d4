// A stand-in for the native whiteboard engine's page factory, which can't be had here: it collects
// the parts of one page that the notebook reader hands over.
package com.norletor.bindings.notebookdocument.cwb.v1

import com.norletor.bindings.notebookdocument.IPageFactory
import com.norletor.bindings.notebookdocument.NotebookAdapter
import com.norletor.bindings.notebookdocument.common.v1.WebRecord
import com.norletor.bindings.smartgraphictypes.RectD

/** A page read from a notebook: its title, size, records and widgets. */
interface CWBPageFactory : IPageFactory {
    val title: String
    val pageRecord: Long
    val pageStyleRecord: Long
    val width: Double
    val height: Double
    val canvasBounds: RectD?
    fun takeOwnershipBackgroundRecords(): LongArray
    fun takeOwnershipForegroundRecords(): LongArray
    fun takeOwnershipWebRecords(): List<WebRecord>
}

class NotebookPageFactory(val options: NotebookAdapter.Options) : CWBPageFactory, IPageFactory {
    override var title = ""
        private set
    override var pageRecord = 0L
        private set
    override var pageStyleRecord = 0L
        private set
    override var width = 0.0
        private set
    override var height = 0.0
        private set
    override var canvasBounds: RectD? = null
        private set
    private val background = ArrayList<Long>()
    private val foreground = ArrayList<Long>()
    private val webRecords = ArrayList<WebRecord>()

    override fun readTitle(title: String) { this.title = title }
    override fun readSize(width: Double, height: Double) { this.width = width; this.height = height }
    override fun readCanvasBounds(left: Double, top: Double, right: Double, bottom: Double) { canvasBounds = RectD(left, top, right, bottom) }
    override fun readPageRecord(pageRecordHandle: Long) { pageRecord = pageRecordHandle }
    override fun readPageStyleRecord(pageStyleRecordHandle: Long) { pageStyleRecord = pageStyleRecordHandle }
    override fun readBackgroundRecord(annotationRecordHandle: Long) { background += annotationRecordHandle }
    override fun readForegroundRecord(annotationRecordHandle: Long) { foreground += annotationRecordHandle }
    override fun readWebRecord(webRecord: WebRecord) { webRecords += webRecord }

    override fun takeOwnershipBackgroundRecords() = background.toLongArray().also { background.clear() }
    override fun takeOwnershipForegroundRecords() = foreground.toLongArray().also { foreground.clear() }
    override fun takeOwnershipWebRecords() = webRecords.toList().also { webRecords.clear() }
}
