/*
 * Signals a failed JSON parse and puts the input text and any Moshi cause message into the
 * exception message.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.squareup.moshi.JsonDataException

class LppJsonParsingFailed(
    json: String,
    cause: JsonDataException? = null
) : LppException("JSON parsing failed for $json. ${cause?.message}", cause)
