/*
 * Reads a notebook file through one lazily opened NotebookAdapter and exposes its page groups,
 * pages, annotations, widgets and resources through the NfmReader interfaces. The adapter is
 * configured from the constructor flags and opened on filePath with workingDirPath the first time
 * it is touched. Every later call, whether a manifest, page read or resource extraction, goes
 * through that same instance. readPage has the adapter fill a fresh page factory with all layers
 * and wraps it in NfmPageImpl, whose take methods move records out of the factory into V1 handles
 * and widget wrappers.
 */
package com.norletor.iqplayer.notebook.glue

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordHandle
import com.norletor.bindings.cwbdocument.CwbPageRecordHandle
import com.norletor.bindings.cwbdocument.CwbPageStyleRecordHandle
import com.norletor.bindings.cwbdocument.RecordVersion
import com.norletor.bindings.cwbdocument.UuidProvider
import com.norletor.bindings.notebookdocument.NotebookAdapter
import com.norletor.bindings.notebookdocument.PageGroupsDescriptor
import com.norletor.bindings.notebookdocument.PageLayer
import com.norletor.bindings.notebookdocument.common.v1.WebRecord
import com.norletor.bindings.notebookdocument.cwb.v1.CWBPageFactory
import com.norletor.iqplayer.notebook.adapter.NfmManifest
import com.norletor.iqplayer.notebook.adapter.NfmPage
import com.norletor.iqplayer.notebook.adapter.NfmPageBounds
import com.norletor.iqplayer.notebook.adapter.NfmPageSize
import com.norletor.iqplayer.notebook.adapter.NfmReader
import com.norletor.iqplayer.notebook.adapter.NfmWidget
import com.norletor.iqplayer.util.uuid.toLowerCaseString
import java.util.UUID

/**
 * Passed as the only entry of enableBackreferenceProperties when back-reference IDs are enabled;
 * otherwise that list is empty.
 */
private const val ANNOTATION_TYPE_ALL_TYPES = 17

internal class NfmReaderImpl(
    private val filePath: String,
    private val workingDirPath: String,
    private val enableBackReferenceId: Boolean,
    private val ignorePartiallySaveableAnnotations: Boolean,
    private val uuidProvider: UuidProvider,
): NfmReader {

    /**
     * Built on first access and then reused. Because open runs inside the lazy block, a failure to
     * open shows up on whichever call first touches adapter, and Kotlin's lazy retries the
     * initializer on the next access.
     */
    private val adapter by lazy {
        val nfmFileOptions = NotebookAdapter.Options()
        nfmFileOptions.enableBackreferenceProperties =
            if (enableBackReferenceId) listOf(ANNOTATION_TYPE_ALL_TYPES) else listOf()
        // Widget identifiers the adapter is told it supports.
        nfmFileOptions.supportedWidgets = listOf(
            "com.norletor.addon_widget.clock",
            "com.norletor.addon_widget.dice",
            "com.norletor.addon_widget.spinner",
            "com.norletor.addon_widget.timer",
            "com.norletor.feature.measurementtools.ruler",
            "com.norletor.feature.measurementtools.protractor",
            "com.norletor.feature.measurementtools.geodreieck"
        )
        // When partially saveable annotations are to be ignored, these element kinds are listed
        // for the adapter to skip; otherwise nothing is skipped.
        nfmFileOptions.ignoredPageElements = if (ignorePartiallySaveableAnnotations)
            listOf(
                "Background",
                "Arc",
                "CurveLine",
                "Table",
                "TextInShape"
            )
        else listOf()
        // Options must be complete before construction, and open is called at once so the adapter
        // handed out is already bound to the file.
        NotebookAdapter(nfmFileOptions).apply {
            open(
                filePath,
                workingDirPath,
                uuidProvider,
            )
        }
    }

    /**
     * The descriptor and groupCount are read once when the manifest is built, while page IDs are
     * fetched from the adapter on each call.
     */
    class NfmManifestImpl(private val adapter: NotebookAdapter) : NfmManifest {

        private val pageGroupsDescriptor: PageGroupsDescriptor = adapter.pageGroupsDescriptor
        override val groupCount = pageGroupsDescriptor.pageGroupCount

        override fun getPageCount(groupIndex: Int) =
            pageGroupsDescriptor.getPageCountInGroup(groupIndex)

        override fun getPageGroupTitle(groupIndex: Int) =
            pageGroupsDescriptor.getGroupTitle(groupIndex)

        /**
         * Group IDs arrive as strings; UUID.fromString throws IllegalArgumentException on a
         * malformed value.
         */
        override fun getPageGroupId(groupIndex: Int) =
            UUID.fromString(pageGroupsDescriptor.getGroupId(groupIndex))

        override fun getPageId(groupIndex: Int, pageIndex: Int) =
            adapter.getPageId(groupIndex, pageIndex)

    }

    /**
     * Each call builds a new wrapper over the same shared adapter.
     */
    override fun readManifest(): NfmManifest {
        return NfmManifestImpl(adapter)
    }

    /**
     * A new factory is made for each call and filled with every layer of the requested page, so
     * pages read separately do not share record state.
     */
    override fun readPage(groupIndex: Int, pageIndex: Int): NfmPage {
        return adapter.createPageFactory().also {
            adapter.loadPage(groupIndex, pageIndex, PageLayer.All, it)
        }.let(::NfmPageImpl)
    }

    /**
     * Title, records and size are captured when the wrapper is built, right after loadPage has
     * filled the factory.
     */
    inner class NfmPageImpl(private val pageFactory: CWBPageFactory) : NfmPage {
        override val title = pageFactory.title

        private val version = RecordVersion.V1
        override val pageRecord = CwbPageRecordHandle(pageFactory.pageRecord, version)
        override val styleRecord = CwbPageStyleRecordHandle(pageFactory.pageStyleRecord, version)
        override val pageSize = NfmPageSize(pageFactory.width, pageFactory.height)

        /**
         * Hands the factory's background records over, each wrapped as a V1 annotation handle.
         */
        override fun takeBackgroundAnnotations(): Array<AnnotationRecordHandle> {
            return pageFactory.takeOwnershipBackgroundRecords()
                .map { CwbAnnotationRecordHandle(it, RecordVersion.V1) }.toTypedArray()
        }

        override fun takeForegroundAnnotations(): Array<AnnotationRecordHandle> {
            return pageFactory.takeOwnershipForegroundRecords()
                .map {
                    // If a record carries widgetId, its value moves to fileAnnotationId and
                    // widgetId gets a freshly generated lowercase random UUID. For example,
                    // widgetId X becomes fileAnnotationId X plus a new widgetId, while records
                    // without widgetId pass through unchanged.
                    CwbAnnotationRecordHandle(it, RecordVersion.V1).apply {
                        // moving widgetId property to fileAnnotationId
                        val widgetId = property("widgetId")
                        if (widgetId != null) {
                            properties += mapOf(
                                "widgetId" to UUID.randomUUID().toLowerCaseString(),
                                "fileAnnotationId" to widgetId
                            )
                        }
                    }
            }.toTypedArray()
        }

        /**
         * Each web record taken from the factory becomes a widget wrapper.
         */
        override fun takeWidgets(): Array<NfmWidget> {
            return pageFactory.takeOwnershipWebRecords()
                .map(::NfmWidgetImpl).toTypedArray()
        }

        /**
         * Recomputed on every read: null when the factory has no canvas bounds, otherwise its
         * edges are copied in left, top, right, bottom order.
         */
        override val pageBounds: NfmPageBounds?
            get() = pageFactory.canvasBounds?.run {
                NfmPageBounds(left, top, right, bottom)
            }
    }

    /**
     * sourceId is read once at construction, while every other property reads the web record on
     * each access.
     */
    inner class NfmWidgetImpl(private val webRecord: WebRecord) : NfmWidget {
        override val sourceId = webRecord.sourceResourceId
        override val fileAnnotationId
            get() = webRecord.fileAnnotationId
        override val version
            get() = webRecord.version
        override val hostId
            get() = webRecord.hostId
        override val persistData
            get() = webRecord.persistData
        override val metadata
            get() = webRecord.properties
        override val resources
            get() = webRecord.resources
    }

    /**
     * The UUID is turned into its string form so both overloads reach the same adapter lookup.
     */
    override fun extractResource(resourceId: UUID): String {
        return adapter.getResource(resourceId.toString())
    }

    override fun extractResource(resourcePath: String): String {
        return adapter.getResource(resourcePath)
    }
}
