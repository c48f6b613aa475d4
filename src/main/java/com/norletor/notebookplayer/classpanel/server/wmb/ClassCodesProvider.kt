/*
 * Declares a source of class codes as a flow of strings.
 */
package com.norletor.notebookplayer.classpanel.server.wmb

import kotlinx.coroutines.flow.Flow

interface ClassCodesProvider {
    val classCodes: Flow<String>
}
