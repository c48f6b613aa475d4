package com.norletor.iqplayer.analytics.domain

// Lab content sources
enum class LabContentSource {
    /**
     * Passed as source to trackLabContentAdded, alongside a LabContentType value.
     */
    ADD_PAGE_COMMAND_BAR, // when using the command bar to add content
    CREATE_FILE_INTENT // when using the "Create File" intent
}
