package com.norletor.iqplayer.notebook.adapter.internal.creation

import android.content.Context
import java.util.UUID

/**
 * Facilitates getting a blank whiteboard's data file bytes.
 */
class AssetProviderImpl(val context: Context) : AssetProvider {

    /**
     * The asset is read again on every access, so each access gets fresh random page, style and
     * group IDs, and separately created notebooks don't share them. Every occurrence of one
     * placeholder receives the same value.
     */
    override val lppBytes: ByteArray
        get() = context.assets.open("prepared_page_content/whiteboard.lpp")
            // 1. read contents into String.
            .bufferedReader(Charsets.UTF_8).use { it.readText() }
            // 2. replace represented IDs with GUIDs
            // IDs are type GUID in format of: 00000000-0000-0000-0000-000000000000
            .replace(
                oldValue = "<PAGE_ID>",
                newValue = UUID.randomUUID().toString(),
            ).replace(
                oldValue = "<STYLE_ID>",
                newValue = UUID.randomUUID().toString(),
            ).replace(
                oldValue = "<GROUP_ID>",
                newValue = UUID.randomUUID().toString(),
            )
            // 3. convert back to byte array
            .toByteArray(Charsets.UTF_8)

}
