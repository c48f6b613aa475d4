/*
 * Adds file saving, copies and previews to a source-marked lesson, plus Cdc source paths stored
 * per type and version. setError explicitly delegates to SourceMarkedInteractiveLesson's default.
 */
package com.norletor.iqplayer.lesson.domain

import kotlinx.coroutines.flow.Flow

interface LocalInteractiveLesson : SourceMarkedInteractiveLesson {
    suspend fun saveFile(timeoutMillis: Long)

    fun setCdcSourcePath(type: String, version: String, sourcePath: String)
    fun getCdcSourcePath(type: String, version: String): String?
    suspend fun saveFileCopy(destPath: String)
    suspend fun saveFilePreview(byteArray: ByteArray)
    override val isAdvancedEditingEnabled: Flow<Boolean>
    override fun setError(error: SourceMarked<Throwable>) =
        super<SourceMarkedInteractiveLesson>.setError(error)
}
