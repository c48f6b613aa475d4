package com.norletor.iqplayer.share.fileexplorer

/**
 * Same as [FileModel] but we can also get a name of the USB device,
 * otherwise we only have an absolute file path as string.
 */
data class UsbFileModel(
        val fileModel: FileModel, val deviceId: String?)
