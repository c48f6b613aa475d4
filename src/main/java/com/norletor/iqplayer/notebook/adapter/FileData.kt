package com.norletor.iqplayer.notebook.adapter

/**
 * Special data type to save file path
 */
internal class FileData(val path: String) : StreamOrFileData()
