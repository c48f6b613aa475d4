/*
 * Turns widget info into a Widget variant by checking its optional parts in a fixed order.
 * Measurement tools are picked out of add-on widgets by their add-on type string, and anything
 * that matches no case throws LppUnknownWidget.
 */
@file:JvmName("LppImageAnnotationKt")

package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.lesson.domain.AddonWidgetInfo
import com.norletor.iqplayer.lesson.domain.WidgetInfo

/**
 * A measurement tool is also an add-on widget, so it must be tested first or it would become a
 * plain AddOn.
 */
internal fun WidgetInfo.createWidget(): Widget = when {
    isMeasurementTool -> required(this::addonWidgetInfo).createMeasurementTool()
    isAddOnWidget -> Widget.AddOn(required(this::addonWidgetInfo))
    isLabWidget -> Widget.Lab(widgetId, required(this::labWidget))
    isYouTubeWidget -> Widget.YouTube(required(this::youTubeWidget))
    else -> throw LppUnknownWidget("$type")
}

private fun AddonWidgetInfo.createMeasurementTool(): Widget = when (addonType) {
    GEODREIECK -> Widget.MeasurementTool.Geodreieck
    RULER -> Widget.MeasurementTool.Ruler
    // The protractor is the only tool that takes a value, its semiCircle, parsed from the add-on's
    // data.
    PROTRACTOR -> Widget.MeasurementTool.Protractor(createLppAddonWidgetData(data).semiCircle)
    else -> throw LppUnknownWidget("MeasurementTool.${this.addonType}")
}

/**
 * A missing add-on or type becomes an empty string, which is in no tool list, so the check is
 * false.
 */
private val WidgetInfo.isMeasurementTool get() = isAddOnWidget && (addonWidgetInfo?.addonType ?: "") in MEASUREMENT_TOOLS

private val WidgetInfo.isAddOnWidget get() = addonWidgetInfo != null

private val WidgetInfo.isLabWidget get() = labWidget != null

private val WidgetInfo.isYouTubeWidget get() = youTubeWidget != null

private const val GEODREIECK = "com.norletor.feature.measurementtools.geodreieck"
private const val PROTRACTOR = "com.norletor.feature.measurementtools.protractor"
private const val RULER = "com.norletor.feature.measurementtools.ruler"

private val MEASUREMENT_TOOLS = listOf(GEODREIECK, PROTRACTOR, RULER)
