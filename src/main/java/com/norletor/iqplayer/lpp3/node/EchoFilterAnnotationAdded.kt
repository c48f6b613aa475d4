/*
 * Event carrying a newly added annotation's key and its JSON value.
 */
package com.norletor.iqplayer.lpp3.node

import kotlinx.serialization.json.JsonElement

class EchoFilterAnnotationAdded(val key: String, val value: JsonElement) : EchoFilterPageUpdate()
