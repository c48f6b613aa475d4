/*
 * Emits lab player info for an opened widget: first a reset state, then built info once the widget
 * is identified.
 */
package com.norletor.iqplayer.lab.viewmodel

import com.norletor.iqplayer.widget.domain.OpenLabWidgetInfo
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun LabViewModel.labPlayerInfoFlow(
    collector: FlowCollector<in LabPlayerInfo>,
    openWidgetInfo: OpenLabWidgetInfo,
) {
    // The flag is cleared and NO_OPEN_WIDGET is emitted first, so collectors see a reset before
    // new info.
    _isGamificationEnabled.value = false
    collector.emit(NO_OPEN_WIDGET)

    // If either id is null, collectors are left with NO_OPEN_WIDGET.
    if (openWidgetInfo.pageId != null && openWidgetInfo.widgetId != null) {
        collector.emit(buildLabInfo(openWidgetInfo))
    }
}
