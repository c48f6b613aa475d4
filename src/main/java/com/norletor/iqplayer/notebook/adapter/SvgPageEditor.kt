package com.norletor.iqplayer.notebook.adapter

import java.util.UUID
import javax.xml.xpath.XPathExpressionException

interface SvgPageEditor : AutoCloseable {

    /**
     * Inserts or replaces the annotation at [insertionIndex].
     */
    @Throws(InterruptedException::class, XPathExpressionException::class)
    fun editAnnotation(annotation: SvgAnnotation, insertionIndex: Int)

    /**
     * Removes the annotation with the given [svgId].
     */
    fun removeAnnotation(svgId: String)

    /**
     * Restores the annotation with the given [svgId].
     */
    fun restoreAnnotation(svgId: String)

    /**
     * Clones the annotation with the given [cloneFromSvgId] and saves the clone.
     *
     * @param cloneFromSvgId   The identifier of the annotation to clone.
     * @param cwbIdFromSvgId   Map from SVG id to CWB id.
     * @return                 The identifier of the clone.
     */
    @Throws(XPathExpressionException::class)
    fun cloneAnnotation(cloneFromSvgId: String, cwbIdFromSvgId: Map<String, UUID>): String

    /**
     * Saves an updated title [String].
     */
    fun updateTitle(title: String)

    /**
     * Saves the [SvgColorBackground] for the instantiated SVG page.
     */
    fun updateBackground(background: SvgColorBackground)

    /**
     * Saves the [SvgImageBackground] for the instantiated SVG page.
     */
    fun updateBackground(background: SvgImageBackground)

    /**
     * Saves the [SvgScreenShade] for the instantiated SVG page.
     */
    fun updateScreenShade(screenShade: SvgScreenShade)

    /**
     * Saves the [SvgPageSize] for the instantiated SVG page.
     */
    fun updatePageSize(pageSize: SvgPageSize, waitForSave: Boolean)

    /**
     * Saves the [SvgCanvasBounds] for the instantiated SVG page.
     */
    fun updateCanvasBounds(canvasBounds: SvgCanvasBounds, waitForSave: Boolean)

    /**
     * Checks if an element with the given [svgId] is on the foreground.
     */
    fun containsForegroundAnnotation(svgId: String): Boolean

    /**
     * Gets the IDs of the annotations on the foreground.
     */
    fun listForegroundSvgIds(): List<String>

    /**
     * Pauses the SVG page saving.
     */
    fun pauseSaving()

    /**
     * Resumes the SVG page saving.
     */
    fun resumeSaving()
}
