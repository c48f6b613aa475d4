/*
 * Runs the structure conversion on the calling thread, using a fresh callable for each call, so
 * conversions never share a location map.
 */
package com.norletor.iqplayer.notebook.adapter.internal.reading

import com.norletor.iqplayer.notebook.adapter.NfmManifest

internal class NfmToDocumentStructureConverter {
    fun convert(
        nfmManifest: NfmManifest,
        sourceFilePath: String,
    ): NfmToDocumentStructureResult {
        return NfmToDocumentStructureConversionCallable(nfmManifest, sourceFilePath).call()
    }
}
