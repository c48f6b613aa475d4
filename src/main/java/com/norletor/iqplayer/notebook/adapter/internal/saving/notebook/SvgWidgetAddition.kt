/*
 * Adds one widget to a notebook document when invoked. It finds the widget source for the
 * requested type and version, copies it into the zip under the version read from its widget.json,
 * and writes a new numbered metadata entry. It then builds an SVG group pointing at both and
 * passes the imported element to the context's adder.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgCdcId
import com.norletor.iqplayer.util.io.parseXmlAndImportTo
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import timber.log.Timber

internal class SvgWidgetAddition(private val context: SvgAdditionContext, private val cdcId: SvgCdcId) :
    () -> Unit {
    private val fileHelper = context.zipFile.fileHelper

    private val cdcSource by lazy { fileHelper.getCdcSourceOrNull(cdcId.type, cdcId.version) }

    override fun invoke() = addToDocument()

    internal fun addToDocument() {
        // The source is copied first because its version goes into the SVG's cdc_version; if there
        // is no source, nothing is written, not even metadata.
        val actualVersion = addCdcSource() ?: run {
            Timber.w("No source for ${cdcId.type} ${cdcId.version}, not writing Svg")
            return
        }

        val comment = addMetadataEntry()
        val element = makeWidgetSvg(context.svgId, actualVersion, comment)
            .parseXmlAndImportTo(context.document)
        context.elementAdder(element)
    }

    /**
     * Tries metadata(1).xml, metadata(2).xml and so on, and takes the first that does not exist;
     * if 1 and 2 exist, it uses metadata(3).xml, and that entry's name becomes the metadatatoken.
     */
    private fun addMetadataEntry(): String {

        // We need to add a new metadata entry.
        // Annoyingly, these are named based on a sequence number, not a uuid
        val entry = generateSequence(1) { it + 1 }
            .map { n -> context.zipFile.getEntry("annotationmetadata/metadata($n).xml") }
            .first { entry -> !entry.exists() }

        entry.insertMetadata()

        return entry.entryName
    }

    private fun addCdcSource(): String? {
        val source = cdcSource ?: return null

        // The zip path uses widgetVersion from widget.json rather than the requested version;
        // getValue throws if that key is missing.
        val version = fileHelper.readFile("$source/widget.json").toString(Charsets.UTF_8)
            .let { Json.parseToJsonElement(it).jsonObject.getValue("widgetVersion").jsonPrimitive.content }

        context.zipFile.zipHelper.insertEntries("cdc/widgets/${cdcId.type}/$version", source)

        return version
    }

    @Suppress("MaxLineLength")
    private fun makeWidgetSvg(svgId: String, actualVersion: String, commentToken: String) = """<g xmlns:xlink="http://www.w3.org/1999/xlink" RotationPoint="(320.000000,244.000000)"
            class="cdc" height="450.00" metadatatoken="$commentToken" transform="rotate(0.00,400.00,232.00)" visible="1"
            width="786.00"
            x="7.00" y="7.00"
            cdc_type="${cdcId.type}" cdc_version="$actualVersion" xml:id="$svgId">
            <image xmlns:xlink="http://www.w3.org/1999/xlink" height="450.00" width="786.00" x="7.00"
                y="7.00" xlink:href="PLACEHOLDER" />
        </g>"""
}
