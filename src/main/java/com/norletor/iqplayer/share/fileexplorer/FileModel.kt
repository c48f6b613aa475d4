package com.norletor.iqplayer.share.fileexplorer

/**
 * level is the indent depth; subFiles counts the direct entries when the model is built.
 */
data class FileModel(
    val path: String,
    val fileType: FileType,
    val name: String,
    val extension: String = "",
    var level: Int = 0,
    val subFiles: Int = 0,
    var subFilesShown: Boolean = false, //Will be true when subfiles for this file model are expanded
    var selected: Boolean = (name == "Download"), //only download folder should start out as selected
)
