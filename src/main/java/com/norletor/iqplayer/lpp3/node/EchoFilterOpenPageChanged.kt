/*
 * Open-page update from the EchoFilter document, holding the raw JSON; Lpp3SerializationDocument
 * reads it as a UUID.
 */
package com.norletor.iqplayer.lpp3.node

import kotlinx.serialization.json.JsonElement

class EchoFilterOpenPageChanged(val value: JsonElement) : EchoFilterDocumentUpdate()
