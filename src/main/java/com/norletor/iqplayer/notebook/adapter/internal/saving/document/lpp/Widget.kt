/*
 * Closed set of widget kinds. YouTube, AddOn and Lab wrap lesson-domain info, and Lab also keeps a
 * UUID. Measurement tools form a nested sealed group in which only Protractor carries data, a
 * semicircle flag.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.lesson.domain.AddonWidgetInfo
import com.norletor.iqplayer.lesson.domain.LabWidgetInfo
import com.norletor.iqplayer.lesson.domain.YouTubeWidgetInfo

import java.util.UUID

internal sealed interface Widget {
    data class YouTube(val info: YouTubeWidgetInfo) : Widget
    data class AddOn(val info: AddonWidgetInfo) : Widget
    data class Lab(val id: UUID, val info: LabWidgetInfo) : Widget
    sealed interface MeasurementTool : Widget {
        data class Protractor(val isSemiCircle: Boolean) : MeasurementTool
        object Ruler : MeasurementTool
        object Geodreieck : MeasurementTool

    }
}
