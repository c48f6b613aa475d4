package com.norletor.iqplayer.lpp3.serialization

import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.lpp3.resource.ResourceMap
import com.norletor.iqplayer.util.uuid.toLowerCaseString
import java.util.UUID
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

/**
 * Wrapper to [delegate] which handles replacing resource IDs used for assets.
 *
 * ## Serialization
 *
 * Replaces serialized asset resource IDs with resource IDs from the 'CS' service. Also handles
 * applying these new resource IDs to widget's internal lab resource ID reference and replacing
 * the required fields.
 *
 * ## Deserialization
 *
 * Replaces resource IDs from the 'CS' service used for assets with local resource IDs.
 */
class ResourceIdReplacingPageDataSerialization(
  private val delegate: PageDataSerialization,
  private val resourceMap: ResourceMap
) : PageDataSerialization {

  override suspend fun fromPageAnnotation(pageAnnotation: PageAnnotation): JsonElement {
    val obj = delegate.fromPageAnnotation(pageAnnotation)
    val labResources = pageAnnotation.widget?.labWidget?.resources
    return replaceResourceIdsWithCsIds(obj, labResources)
  }

  override suspend fun fromPageStyle(pageStyle: PageStyle): JsonElement {
    val obj = delegate.fromPageStyle(pageStyle)
    // Styles carry no widget, so there are no lab resources to rewrite.
    return replaceResourceIdsWithCsIds(obj, null)
  }

  override suspend fun toPageAnnotation(json: JsonElement): PageAnnotation? {
    val obj = replaceCsIdsWithResourceIds(json)
    return delegate.toPageAnnotation(obj)
  }

  override suspend fun toPageStyle(json: JsonElement): PageStyle {
    val obj = replaceCsIdsWithResourceIds(json)
    return delegate.toPageStyle(obj)
  }

  private suspend fun replaceResourceIdsWithCsIds(
    element: JsonElement,
    labResources: Map<String, UUID>?
  ): JsonElement {
    return replaceIds(element, "root", labResources, ResourceMap::lookupCsId)
  }

  private suspend fun replaceCsIdsWithResourceIds(element: JsonElement): JsonElement {
    return replaceIds(element, "root", null, ResourceMap::lookupResourceId)
  }

  private suspend fun replaceIds(
    element: JsonElement,
    path: String,
    labResources: Map<String, UUID>?,
    lookUp: suspend ResourceMap.(UUID) -> UUID?
  ): JsonElement {
    return when {
      // Checked before recursion, so any value whose key is "ir", or "i" under "sd", at any depth
      // must be a UUID string. Otherwise parsing throws instead of skipping it.
      isResourceIdPath(path) -> replaceId(element, lookUp)
      // Runs only on serialization, when lab resources are passed. Deserialization passes null, so
      // "aj" values come back unchanged.
      labResources != null && path.endsWith("/aj") ->
        replaceLabIdsWithCsIds(element, labResources)
      // Only objects are walked. Arrays and other values are returned as they are, so IDs inside
      // arrays are not replaced.
      element is JsonObject -> element.processChildren(path) { child, childPath ->
        replaceIds(child, childPath, labResources, lookUp)
      }
      else -> element
    }
  }

  private suspend fun JsonObject.processChildren(
    path: String,
    block: suspend (JsonElement, String) -> JsonElement
  ) = mapValues { (key, value) -> block(value, path + "/" + key) }.let(::JsonObject)

  /** Replaces lab IDs in JSON string based on [labResources] replacing them with CS IDs. */
  private suspend fun replaceLabIdsWithCsIds(element: JsonElement, labResources: Map<String, UUID>?)
    : JsonElement {
    labResources ?: return element
    val idMapping = labResources.mapValues { (_, labId) ->
      resourceMap.lookupCsId(labId) ?: labId
    }
    val str = idMapping.entries.fold(element.jsonPrimitive.content) { acc, (labId, csId) ->
      acc.replace(labId, "cs://$csId")
    }
    return JsonPrimitive(str)
  }

  private suspend fun replaceId(
    element: JsonElement,
    lookUp: suspend ResourceMap.(UUID) -> UUID?
  ): JsonElement {
    val id = UUID.fromString(element.jsonPrimitive.content)
    // IDs with no mapping keep their original text. Mapped IDs are written in lowercase.
    return resourceMap.lookUp(id)?.toLowerCaseString()?.let(::JsonPrimitive) ?: element
  }

  private fun isResourceIdPath(path: String) = listOf("/ir", "/sd/i").any(path::endsWith)
}
