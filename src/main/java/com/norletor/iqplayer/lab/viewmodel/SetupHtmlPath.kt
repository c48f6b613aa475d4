/*
 * Copies each named resource into the widget's folder under labDirPath. After all copies, it
 * writes the lab player file for the widget's HTML path.
 */
package com.norletor.iqplayer.lab.viewmodel

import com.norletor.iqplayer.lesson.domain.FileLessonResource
import com.norletor.iqplayer.widget.domain.OpenLabWidgetInfo
import java.io.File
import java.util.UUID

internal suspend fun LabViewModel.setupHtmlPath(resources: Set<Map.Entry<String, UUID>>, openWidgetInfo: OpenLabWidgetInfo) {
    val widgetDirPath = File("$labDirPath/${openWidgetInfo.widgetId}").canonicalPath
    resources.forEach { (fileName, resourceId) ->
        val targetPath = File("$labDirPath/${openWidgetInfo.widgetId}/$fileName").canonicalPath
        // Canonical paths resolve segments like "..", so a name that leads outside the widget
        // folder, or to the folder itself, is skipped.
        if (!targetPath.startsWith(widgetDirPath + File.separator)) return@forEach

        // A resource of any other type makes this cast throw and stops the remaining copies.
        val resource = openLabWidget.openResource(resourceId) as FileLessonResource

        fileHelper.copyFile(resource.path, "$labDirPath/${openWidgetInfo.widgetId}/$fileName", true)
    }

    fileHelper.writeLabPlayerFile(openWidgetInfo.buildHtmlPath())
}
