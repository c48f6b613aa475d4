/*
 * Turns an SvgAnnotation into its XML element for saving a notebook. create first asks
 * findExistingAnnotationXml for an element with the annotation's id; if one exists, it is updated
 * in place and returned, and otherwise a type-specific builder makes a new one. Group and table
 * handlers receive the writer itself, and add-on and lab-activity handlers receive the notebook
 * zip. Lab-activity and video creation also receive their template zips.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.SvgAnnotation.*
import com.norletor.iqplayer.notebook.adapter.id
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg.SvgUnsupportedAnnotation

import javax.xml.xpath.XPathExpressionException

import org.w3c.dom.Element

/**
 * findExistingAnnotationXml maps an annotation id to its existing element, or to null when there
 * is none.
 */
internal class SvgAnnotationWriter(
    private val notebook: NotebookZipFile,
    private val labActivityTemplate: NotebookZipFile,
    private val videoTemplate: NotebookZipFile,
    private val findExistingAnnotationXml: (String) -> Element?,
) {
    @Throws(InterruptedException::class, XPathExpressionException::class)
    fun create(annotation: SvgAnnotation): Element {
        val existingXml = findExistingAnnotationXml(annotation.id)
        // An existing element takes precedence over creation, so create never builds a second
        // element for an id that the lookup already finds.
        if (existingXml != null) {
            update(annotation, existingXml)
            return existingXml
        }

        // This handles fewer types than update: a new SvgArc, SvgCurveLine, SvgTable,
        // SvgTextInEllipse or SvgTextInPath throws SvgUnsupportedAnnotation, although an existing
        // element of those types is updated.
        return when (annotation) {
            is SvgStroke -> createSvgStroke(annotation)
            is SvgGroup -> createSvgGroup(annotation, this)
            is SvgEllipse -> createSvgEllipse(annotation)
            is SvgImage -> createSvgImage(annotation)
            is SvgLine -> createSvgLine(annotation)
            is SvgPath -> createSvgPath(annotation)
            is SvgText -> createSvgText(annotation)
            is SvgAddOn -> createSvgAddOn(annotation, notebook)
            is SvgLabActivity -> createSvgLabActivity(annotation, notebook, labActivityTemplate)
            is SvgGeodreieck -> createSvgGeodreieck(annotation)
            is SvgProtractor -> createSvgProtractor(annotation)
            is SvgRuler -> createSvgRuler(annotation)
            is SvgVideo -> createSvgVideo(annotation, notebook, videoTemplate)
            else -> throw SvgUnsupportedAnnotation(annotation::class.java.name)
        }
    }

    @Throws(InterruptedException::class, XPathExpressionException::class)
    fun update(annotation: SvgAnnotation, existing: Element) {
        // Unlike create, an unmatched type falls through to else and leaves the element unchanged
        // without raising an error.
        when (annotation) {
            is SvgStroke -> updateSvgStroke(annotation, existing)
            is SvgGroup -> updateSvgGroup(annotation, existing, this)

            is SvgArc -> updateSvgArc(annotation, existing)
            is SvgCurveLine -> updateSvgCurve(annotation, existing)
            is SvgEllipse -> updateSvgEllipse(annotation, existing)
            is SvgImage -> updateSvgImage(annotation, existing)
            is SvgLine -> updateSvgLine(annotation, existing)
            is SvgPath -> updateSvgPath(annotation, existing)
            is SvgTable -> updateSvgTable(annotation, existing, this)
            is SvgText -> updateSvgText(annotation, existing)
            is SvgTextInEllipse -> updateSvgTextInEllipse(annotation, existing)
            is SvgTextInPath -> updateSvgTextInPath(annotation, existing)

            is SvgAddOn -> updateSvgAddOn(annotation, existing, notebook)
            is SvgLabActivity -> updateSvgLabActivity(annotation, existing, notebook)
            is SvgGeodreieck -> updateSvgGeodreieck(annotation, existing)
            is SvgProtractor -> updateSvgProtractor(annotation, existing)
            is SvgRuler -> updateSvgRuler(annotation, existing)
            is SvgVideo -> updateSvgVideo(annotation, existing)
            else -> {}
        }
    }
}
