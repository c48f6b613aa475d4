/*
 * Picks the factory that matches an annotation's runtime type, and createSvgAnnotation builds that
 * factory and calls create() on it right away. The when has no else branch, so it compiles only
 * while its checks cover every LppAnnotation subtype, and a new subtype needs a branch here. The
 * first check that matches wins, so the order matters for any type that passes more than one
 * check. Only the collection, group, image, table and text-in-shape factories receive
 * imageNameProvider, and the collection factory passes it on to its children through
 * createSvgFactory.
 */
@file:JvmName("SvgFactoryKt")

package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppArcAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppCollectionAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppCurveLineAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppEllipseAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppGroupAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppImageAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppInkAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppLayeredPenAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppLineAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppPathAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppPatternPenAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppTableAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppTextAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppTextInShapeAnnotation
import java.util.UUID

/**
 * Transforms an LppAnnotation into an SvgAnnotation.
 */
internal fun createSvgAnnotation(
    lppAnnotation: LppAnnotation,
    svgIdProvider: (LppAnnotation) -> String,
    imageNameProvider: (UUID) -> String?
): SvgAnnotation = createSvgFactory(lppAnnotation, svgIdProvider, imageNameProvider).create()

/**
 * @see createSvgAnnotation
 */
internal fun createSvgFactory(
        lppAnnotation: LppAnnotation,
        svgIdProvider: (LppAnnotation) -> String,
        imageNameProvider: (UUID) -> String?
): SvgFactory = when (lppAnnotation) {
    is LppInkAnnotation -> SvgStrokeFactory(
            annotation = lppAnnotation,
            svgIdProvider = svgIdProvider
    )
    is LppGroupAnnotation -> SvgGroupFactory(
            annotation = lppAnnotation,
            svgIdProvider = svgIdProvider,
            imageNameProvider = imageNameProvider
    )
    is LppArcAnnotation -> SvgArcFactory(
            annotation = lppAnnotation,
            svgIdProvider = svgIdProvider
    )
    is LppCollectionAnnotation -> SvgCollectionFactory(
            annotation = lppAnnotation,
            svgIdProvider = svgIdProvider,
            imageNameProvider = imageNameProvider
    )
    is LppCurveLineAnnotation -> SvgCurveLineFactory(
            annotation = lppAnnotation,
            svgIdProvider = svgIdProvider
    )
    is LppEllipseAnnotation -> SvgEllipseFactory(
            annotation = lppAnnotation,
            svgIdProvider = svgIdProvider
    )
    is LppImageAnnotation -> SvgImageFactory(
            annotation = lppAnnotation,
            svgIdProvider = svgIdProvider,
            imageNameProvider = imageNameProvider
    )
    is LppLayeredPenAnnotation -> SvgLayeredPenFactory(
            annotation = lppAnnotation,
            svgIdProvider = svgIdProvider
    )
    is LppLineAnnotation -> SvgLineFactory(
            annotation = lppAnnotation,
            svgIdProvider = svgIdProvider
    )
    is LppPathAnnotation -> SvgPathFactory(
            annotation = lppAnnotation,
            svgIdProvider = svgIdProvider
    )
    is LppPatternPenAnnotation -> SvgPatternPenFactory(
            annotation = lppAnnotation,
            svgIdProvider = svgIdProvider
    )
    is LppTableAnnotation -> SvgTableFactory(
            annotation = lppAnnotation,
            svgIdProvider = svgIdProvider,
            imageNameProvider = imageNameProvider
    )
    is LppTextInShapeAnnotation -> SvgTextInShapeFactory(
            annotation = lppAnnotation,
            svgIdProvider = svgIdProvider,
            imageNameProvider = imageNameProvider
    )
    is LppTextAnnotation -> SvgTextFactory(
            annotation = lppAnnotation,
            svgIdProvider = svgIdProvider
    )
}

private const val RULER_PIXELS_PER_INCH = 87.0

private const val RULER_LOGICAL_WIDTH_REDUCTION = 15.0
