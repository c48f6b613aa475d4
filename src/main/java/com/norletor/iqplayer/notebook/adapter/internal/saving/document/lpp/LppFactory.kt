/*
 * Parses annotation, widget and style JSON with one shared Moshi instance, then turns annotation
 * data into typed annotation objects chosen by the type string. A string is decoded into
 * LppAnnotationData first and then dispatched, and callers passing ancestors can reuse the data
 * overload for nested items. A null result or a Moshi data error becomes LppJsonParsingFailed
 * carrying the input text.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.lesson.domain.WidgetInfo
import com.norletor.iqplayer.util.moshi.UuidAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * Custom adapters come first and the reflective Kotlin factory is added last, so it only handles
 * types the earlier adapters do not claim.
 */
private val moshi = Moshi.Builder()
    .add(UuidAdapter())
    .add(LppListOrMapAdapter())
    .addLast(KotlinJsonAdapterFactory())
    .build()

internal val moshiAnnotationAdapter = moshi.adapter(LppAnnotationData::class.java)
internal val moshiWidgetAdapter = moshi.adapter(LppAddonWidgetData::class.java)
private val moshiStyleAdapter = moshi.adapter(LppStyle::class.java)

internal fun createLppAnnotation(annotation: String, widget: WidgetInfo? = null): LppAnnotation {
    val annotationData = try {
        // fromJson returns null for a bare JSON null, which is treated as a parse failure too.
        moshiAnnotationAdapter.fromJson(annotation) ?: throw LppJsonParsingFailed(annotation)
    } catch (parsing: JsonDataException) {
        throw LppJsonParsingFailed(annotation, parsing)
    }

    return createLppAnnotation(annotationData, widget)
}

/**
 * An unmatched type string throws LppUnknownAnnotation, and only image annotations receive the
 * widget.
 */
internal fun createLppAnnotation(
    annotation: LppAnnotationData,
    widget: WidgetInfo? = null,
    ancestors: List<LppAnnotation> = emptyList()
): LppAnnotation = when (annotation.type) {
    "PatternPenAnnotation" -> LppPatternPenAnnotation(annotation, ancestors)
    "InkAnnotation" -> LppInkAnnotation(annotation, ancestors)
    "ArcAnnotation" -> LppArcAnnotation(annotation, ancestors)
    "GroupAnnotation" -> LppGroupAnnotation(annotation, ancestors)
    "LineAnnotation" -> LppLineAnnotation(annotation, ancestors)
    "PathAnnotation" -> LppPathAnnotation(annotation, ancestors)
    "CurveLineAnnotation" -> LppCurveLineAnnotation(annotation, ancestors)
    "CollectionAnnotation" -> LppCollectionAnnotation(annotation, ancestors)
    "EllipseAnnotation" -> LppEllipseAnnotation(annotation, ancestors)
    "ImageAnnotation" -> LppImageAnnotation(annotation, ancestors, widget)
    "LayeredPenAnnotation" -> LppLayeredPenAnnotation(annotation, ancestors)
    "TextAnnotation" -> LppTextAnnotation(annotation, ancestors)
    "TextInShapeAnnotation" -> LppTextInShapeAnnotation(annotation, ancestors)
    "TableAnnotation" -> LppTableAnnotation(annotation, ancestors)
    else -> throw LppUnknownAnnotation(annotation.type)
}

/**
 * Decodes widget payloads with the same null handling as the annotation parser.
 */
internal fun createLppAddonWidgetData(json: String) = try {
    moshiWidgetAdapter.fromJson(json) ?: throw LppJsonParsingFailed(json)
} catch (parsing: JsonDataException) {
    throw LppJsonParsingFailed(json)
}

internal fun createLppStyle(json: String) = try {
    moshiStyleAdapter.fromJson(json) ?: throw LppJsonParsingFailed(json)
} catch (parsing: JsonDataException) {
    throw LppJsonParsingFailed(json, parsing)
}
