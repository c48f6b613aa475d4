/*
 * Page-groups update as raw JSON, which AttributeSerialization decodes into page groups.
 */
package com.norletor.iqplayer.lpp3.node

import kotlinx.serialization.json.JsonElement

class EchoFilterPageGroupsChanged(val value: JsonElement) : EchoFilterDocumentUpdate()
