package com.norletor.commondynamiccontentlib.interfaces

import android.net.Uri
import java.io.IOException

interface AppWidgetExtractCommand {
    /**
     * Extracts the widget annotation for the provided widget type and version into the destination.
     *
     * @param annotationJson the widget annotation as JSON.
     * @param destination the destination directory for the extracted widget.
     */
    @Throws(IOException::class)
    suspend fun extract(
        annotationJson: String,
        destination: Uri,
        widgetType: String,
        widgetVersion: String
    )
}
