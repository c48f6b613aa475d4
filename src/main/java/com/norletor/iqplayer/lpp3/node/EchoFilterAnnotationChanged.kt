/*
 * Event carrying an existing annotation's key and its new JSON value.
 */
package com.norletor.iqplayer.lpp3.node

import kotlinx.serialization.json.JsonElement

class EchoFilterAnnotationChanged(val key: String, val value: JsonElement) : EchoFilterPageUpdate()
