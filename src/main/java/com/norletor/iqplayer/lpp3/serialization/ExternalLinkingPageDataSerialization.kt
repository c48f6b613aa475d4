/*
 * Wraps another page serializer so that very long string values are stored in the content service
 * rather than inline. On write, the delegate's JSON is walked depth-first, and each over-long
 * string is replaced by an entry in its parent object's "el" object holding the uploaded id and
 * timestamp. On read, each "el" entry is downloaded and put back under its own key before the
 * delegate parses the result. Two maps keyed by slash-joined paths persist across calls, so a read
 * followed by a write updates existing resources rather than uploading new ones.
 */
package com.norletor.iqplayer.lpp3.serialization

import com.norletor.iqplayer.lesson.domain.BytesLessonResource
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.lpp3.cs.CsRepository
import com.norletor.iqplayer.lpp3.cs.CsUploadResult
import com.norletor.iqplayer.util.uuid.toLowerCaseString

import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * Moves oversized string values out to the content service when writing and
 * restores them from there when reading.
 */
class ExternalLinkingPageDataSerialization(
    private val delegate: PageDataSerialization,
    private val csRepository: CsRepository
) : PageDataSerialization {

    /**
     * Path to content-service id, filled by downloads and first uploads; a later write to a cached
     * path calls updateResource.
     */
    private val cachedCsIdsByPath = mutableMapOf<String, UUID>()

    /**
     * Links whose content could not be downloaded, keyed by path. They are written back as they
     * were while the key has no value of its own.
     */
    private val unresolvedLinksByPath = mutableMapOf<String, JsonElement>()

    override suspend fun fromPageAnnotation(pageAnnotation: PageAnnotation): JsonElement {
        val output = delegate.fromPageAnnotation(pageAnnotation)
        // The annotation's "i" value roots every path under it; when it is absent or unreadable
        // the root becomes the text "null".
        val id = getAnnotationId(output)
        return uploadExternalLinks(output, id)
    }

    override suspend fun fromPageStyle(pageStyle: PageStyle): JsonElement {
        val output = delegate.fromPageStyle(pageStyle)
        // Styles share the fixed root "style", so their paths carry over between style writes.
        return uploadExternalLinks(output, "style")
    }

    override suspend fun toPageAnnotation(json: JsonElement): PageAnnotation? {
        val id = getAnnotationId(json)
        val links = downloadExternalLinks(json, id)
        return delegate.toPageAnnotation(links)
    }

    override suspend fun toPageStyle(json: JsonElement): PageStyle {
        val links = downloadExternalLinks(json, "style")
        return delegate.toPageStyle(links)
    }

    private fun getAnnotationId(element: JsonElement) =
        runCatching { element.jsonObject["i"]!!.jsonPrimitive.content }
            .onFailure { if (it is CancellationException) throw it }
            .getOrNull()
            .toString()

    private suspend fun uploadExternalLinks(element: JsonElement, path: String): JsonElement {
        if (element is JsonObject) {
            // Children are rewritten first, so each nested object builds its own "el" before its
            // parent does.
            var outputElement = element.mapValues { (key, value) ->
                uploadExternalLinks(value, "${path}/${key}")
            }
            val links = buildExternalLinks(element, path)
            if (links.isNotEmpty()) {
                // Example: {"a": <2 MB text>, "b": 1} at path "x" becomes {"b": 1, "el": {"a":
                // {"i": …, "tp": …}}}; removing links.keys drops the original long value.
                outputElement = (outputElement + ("el" to links)) - links.keys
            }
            return JsonObject(outputElement)
        }
        return element
    }

    private suspend fun buildExternalLinks(element: JsonObject, path: String): JsonObject {
        return buildJsonObject {
            element.entries.forEach { (key, value) ->
                if (value is JsonPrimitive) {
                    val text = value.content
                    // Counts characters, not bytes; 1 shl 20 is 1048576, so exactly that length
                    // stays inline.
                    if (text.length > 1 shl 20) {
                        val resource = BytesLessonResource("text/plain", text.toByteArray())
                        val result = uploadOrUpdateResource("${path}/${key}", resource)
                        putJsonObject(key) {
                            put("i", result.csId.toLowerCaseString())
                            put("tp", result.timestamp)
                        }
                    }
                }
            }
            // Only direct children of this path are restored (no further '/'), and only when the
            // delegate wrote no value for that key.
            unresolvedLinksByPath.forEach { (linkPath, link) ->
                val key = linkPath.removePrefix("$path/")
                if (linkPath.startsWith("$path/") && '/' !in key && key !in element) put(key, link)
            }
        }
    }

    private suspend fun uploadOrUpdateResource(path: String, resource: LessonResource): CsUploadResult {
        val csId = cachedCsIdsByPath[path]
        return if (csId != null) {
            csRepository.updateResource(csId, resource)
        } else {
            val result = csRepository.uploadResource(resource)
            cachedCsIdsByPath[path] = result.csId
            result
        }
    }

    private suspend fun downloadExternalLinks(element: JsonElement, path: String): JsonElement {
        if (element is JsonObject) {
            val children = element.mapValues { (key, value) ->
                downloadExternalLinks(value, "${path}/${key}")
            }
            // Downloaded values come first so a child with the same key overrides them; "el" is
            // then removed whatever its form.
            val outputElement = (externalLinkContentValues(element, path) + children) - "el"
            return JsonObject(outputElement)
        }
        return element
    }

    private suspend fun externalLinkContentValues(links: JsonObject, path: String): Map<String, JsonPrimitive> {
        // A missing or non-object "el" contributes nothing.
        val map = links["el"] as? JsonObject ?: return emptyMap()
        return map.mapNotNull { (key, value) ->
            val link = runCatching {
                val csId = UUID.fromString(value.jsonObject.getValue("i").jsonPrimitive.content)
                // The id is cached before downloading, so even after a failed download the next
                // write updates that resource.
                cachedCsIdsByPath["$path/$key"] = csId
                val resource = csRepository.downloadResource(csId)
                unresolvedLinksByPath.remove("$path/$key")
                JsonPrimitive(resource.getPlainText())
            }.onFailure {
                // Cancellation is rethrown so runCatching does not swallow coroutine cancellation.
                // Any other failure leaves that key out of the result and keeps its link for writing.
                if (it is CancellationException) throw it
                unresolvedLinksByPath["$path/$key"] = value
            }.getOrNull()
            link?.let { key to it }
        }.toMap()
    }

    /**
     * Decodes as UTF-8, matching the default encoding used by toByteArray when uploading.
     */
    private fun BytesLessonResource.getPlainText() = buffer.toString(Charsets.UTF_8)
}
