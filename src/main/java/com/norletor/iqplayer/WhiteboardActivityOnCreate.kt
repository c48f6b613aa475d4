/*
 * Creates the activity's services on a background dispatcher during onCreate: the browser adapter,
 * file helper, headless whiteboard and preview sizes. The setup steps then run in dependency
 * order: the directory creator and lesson factory before the lesson tracker, and the tracker
 * before the disconnected flow that reads it.
 */
package com.norletor.iqplayer

import com.norletor.commonplayer.util.android.typedActivityContext
import com.norletor.commonplayer.util.android.typedApplicationContext
import com.norletor.iqplayer.browser.glue.BrowserAdapterImpl
import com.norletor.iqplayer.files.glue.FileHelperImpl
import com.norletor.iqplayer.util.cwb.createSynchronousWhiteboard

internal fun WhiteboardActivity.setupServicesAfterCreate() {
    browserAdapter = BrowserAdapterImpl(typedActivityContext())
    fileHelper = FileHelperImpl(typedApplicationContext())
    headlessWhiteboard = createSynchronousWhiteboard(typedApplicationContext())
    previewSizes = PreviewSizes(resources)

    setupUniqueActivityDirectoryCreator()
    setupLessonFactory()
    setupLessonTracker()
    setupCsLessonDisconnectedTracker()
    scheduleActivityWorkingDirectoryDeletion()
    setupAccessManager()
    startAnalyticsTracking()
    setupInteractors()
}
