/*
 * Declares board name, subdomain, panel flags and a Wi-Fi settings launch action.
 */
package com.norletor.notebookplayer.classpanel.server.domain

interface BoardSettingsUseCase {
    fun getBoardName(): String
    fun getSubdomain(): String
    fun launchWiFiSettings()
    fun isEducationPanel(): Boolean
    fun isSharedWhiteboardEnabled(): Boolean
}
