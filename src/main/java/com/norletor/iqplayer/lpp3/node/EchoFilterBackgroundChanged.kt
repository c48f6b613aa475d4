/*
 * Event carrying the new background as a raw JSON element.
 */
package com.norletor.iqplayer.lpp3.node

import kotlinx.serialization.json.JsonElement

class EchoFilterBackgroundChanged(val value: JsonElement) : EchoFilterPageUpdate()
