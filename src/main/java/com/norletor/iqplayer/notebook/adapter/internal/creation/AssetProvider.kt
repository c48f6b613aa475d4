/*
 * Supplies the bytes of a blank whiteboard data file for upload.
 */
package com.norletor.iqplayer.notebook.adapter.internal.creation

interface AssetProvider {
    val lppBytes: ByteArray
}
