/*
 * Event carrying the new canvas as a raw JSON element.
 */
package com.norletor.iqplayer.lpp3.node

import kotlinx.serialization.json.JsonElement

class EchoFilterCanvasChanged(val value: JsonElement) : EchoFilterPageUpdate()
