/*
 * Implements BoardSettingsUseCase by delegating to the board settings obtained from
 * BoardSettingsInstance for the given activity context. The settings object and the Wi-Fi settings
 * intent are both fetched once at construction, so launchWiFiSettings starts that same intent each
 * time it is called.
 */
package com.norletor.notebookplayer.classpanel.server.boardsupport

import com.norletor.commonplayer.boardsupport.BoardSettingsInstance
import com.norletor.commonplayer.util.android.ActivityContext
import com.norletor.notebookplayer.classpanel.server.domain.BoardSettingsUseCase

class BoardSettingsProvider(private val context: ActivityContext) : BoardSettingsUseCase {

    private val boardSettings = BoardSettingsInstance.getBoardSettings(context)
    private val wiFiSettingsIntent = boardSettings.createWifiSettingsIntent()

    override fun getBoardName() = boardSettings.boardName

    override fun getSubdomain() = boardSettings.resolvedSubdomain

    override fun isEducationPanel() = boardSettings.isEducationBoard()

    override fun isSharedWhiteboardEnabled() = boardSettings.isSharedWhiteboardEnabled()

    override fun launchWiFiSettings() {
        context.startActivity(wiFiSettingsIntent)
    }
}
