package com.norletor.iqplayer.notebook.adapter.internal.creation

import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.iqplayer.notebook.adapter.internal.WhiteboardFileData

/**
 * Creates blank notebooks either on the device or through content services; both name the file
 * after the current time.
 */
interface NotebookFileCreator {
    /**
     * Writes a blank notebook file to the default local directory.
     */
    suspend fun createLocalFile(): WhiteboardFileData

    /**
     * Uploads blank whiteboard lpp bytes to the content services.
     * @return [WhiteboardFileData] representing the newly uploaded content.
     */
    suspend fun createRemoteFile(context: ApplicationContext): WhiteboardFileData
}
