/*
 * Page-level update that carries the screen shade as raw, undecoded JSON.
 */
package com.norletor.iqplayer.lpp3.node

import kotlinx.serialization.json.JsonElement

class EchoFilterScreenShadeChanged(val value: JsonElement) : EchoFilterPageUpdate()
