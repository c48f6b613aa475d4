/*
 * Finds a USB storage volume and turns USB and media broadcasts into callbacks. getUsbFileModel
 * takes the second StorageManager volume as the USB device, builds its path from a parent path
 * that depends on the API level plus the volume uuid, and returns a folder model only when that
 * path is writeable. isUsbFilePath calls it again on each check and matches paths by uuid.
 */
package com.norletor.iqplayer.share.fileexplorer.usb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.storage.StorageManager
import com.norletor.iqplayer.share.fileexplorer.FileModel
import com.norletor.iqplayer.share.fileexplorer.FileType
import com.norletor.iqplayer.share.fileexplorer.UsbFileModel
import com.norletor.iqplayer.util.io.isWriteable
import timber.log.Timber
import java.io.File

/**
 * Path drops the trailing slash, so adding the separator back gives "/storage/".
 */
val FILE_PATH_PARENT = File("/storage/").path + File.separator
val FILE_PATH_EMULATED = File("/storage/emulated/").path + File.separator
val FILE_PATH_DEFAULT = File("/storage/emulated/0/").path + File.separator

/** Use instead of [FILE_PATH_PARENT] on API 30 and above. */
val FILE_PATH_USB_API_30 = File("/mnt/media_rw/").path + File.separator

/**
 * This is a substring test, so any path containing the uuid matches; it is false when there is no
 * USB model or no uuid.
 */
fun isUsbFilePath(context: Context, filePath: String): Boolean =
        getUsbFileModel(context)?.deviceId?.let { filePath.contains(it) } ?: false

/** @returns file model of the second storage volume, taken as the USB device, or null. */
fun getUsbFileModel(context: Context): UsbFileModel? {
    val storageManager =
            context.getSystemService(Context.STORAGE_SERVICE) as StorageManager

    val volumes = storageManager.storageVolumes
    // Index 0 is taken to be the built-in storage, so a single volume yields null.
    if (volumes.size > 1) {
        val storageVolume = volumes[1]
        val parentPath =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) FILE_PATH_USB_API_30
                else FILE_PATH_PARENT
        val description = storageVolume.getDescription(context)
        val uuid = storageVolume.uuid
        // For example, on API 30 and above with uuid X this becomes "/mnt/media_rw/X".
        val fullPath = parentPath + uuid
        Timber.d("Creating FileModel for USB based on file path of \"$fullPath\"")

        return if (File(fullPath).isWriteable()) {
            // The child count is 0 when listFiles returns null.
            UsbFileModel(FileModel(fullPath, FileType.FOLDER, description,
                    "", 0, File(fullPath).listFiles()?.size ?: 0), uuid)
        } else {
            Timber.d("USB is not writeable or mounted, hiding from file list.")
            null
        }
    } else Timber.d("Cannot use an emulated storage as a USB")
    return null
}

fun createUsbReceiver(onUsbDeviceDetached: () -> Unit, onUsbDeviceChange: () -> Unit): BroadcastReceiver {
    return object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Timber.d("USB receiver intent: ${intent?.action}")
            when (intent?.action) {
                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    onUsbDeviceDetached()
                }
                UsbManager.ACTION_USB_DEVICE_ATTACHED,
                Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_REMOVED,
                Intent.ACTION_MEDIA_EJECT, Intent.ACTION_MEDIA_NOFS, Intent.ACTION_MEDIA_UNMOUNTABLE,
                Intent.ACTION_MEDIA_BAD_REMOVAL -> {
                    // ignore
                }
                else -> Timber.d("USB Receiver action unsupported")
            }
            // Runs after every action, including detach, so a detach fires both callbacks.
            onUsbDeviceChange()
        }
    }
}
