/*
 * Stream variant of StreamOrFileData, saved through the entry's saveStream.
 */
package com.norletor.iqplayer.notebook.adapter

import java.io.InputStream

internal class StreamData(
    val stream: InputStream,
) : StreamOrFileData()
