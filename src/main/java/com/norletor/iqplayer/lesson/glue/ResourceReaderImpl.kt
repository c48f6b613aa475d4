/*
 * Turns each kind of lesson resource into an OpenedResource, which pairs a mime type with an input
 * stream. openResource picks a branch by the resource's subtype. In-memory bytes are wrapped as
 * they are. File paths and whiteboard image assets get their mime type from the file extension.
 * URL and content-services resources are downloaded through the optional helper, blocking the
 * calling thread with runBlocking. Content-services downloads are read fully into memory and
 * stored in csResourceCache, so later opens of the same id skip the network. Math placeholders
 * resolve to a file path and recurse as a file resource.
 */
package com.norletor.iqplayer.lesson.glue

import android.webkit.MimeTypeMap
import com.norletor.bindings.whiteboard.WhiteboardFactory
import com.norletor.commondynamiccontentlib.WidgetsManifest
import com.norletor.commondynamiccontentshared.models.WidgetCapability
import com.norletor.commonplayer.util.appcompat.getMimeTypeFromExtensionIgnoreCase
import com.norletor.iqplayer.lesson.domain.BingImageLessonResource
import com.norletor.iqplayer.lesson.domain.BingThumbnailLessonResource
import com.norletor.iqplayer.lesson.domain.BytesLessonResource
import com.norletor.iqplayer.lesson.domain.CsIdLessonResource
import com.norletor.iqplayer.lesson.domain.CwbAssetLessonResource
import com.norletor.iqplayer.lesson.domain.FileLessonResource
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.MathPlaceholderLessonResource
import com.norletor.iqplayer.lesson.domain.OpenedResource
import com.norletor.iqplayer.lesson.domain.ResourceReader
import com.norletor.iqplayer.util.contentservices.ContentServicesHelper
import com.norletor.iqplayer.util.contentservices.CsResourceCache
import com.norletor.iqplayer.util.resources.toMimeTypeOrNull
import com.norletor.iqplayer.util.uuid.toLowerCaseString
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
import timber.log.Timber
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * With a null contentServicesHelper, URL resources and uncached content-services resources fail
 * with IllegalStateException, while cache hits, bytes, files and assets still open.
 */
class ResourceReaderImpl(
  private val contentServicesHelper: ContentServicesHelper?,
  private val widgetsManifest: WidgetsManifest,
  private val csResourceCache: CsResourceCache,
) : ResourceReader {

  override fun openResource(resource: LessonResource): OpenedResource {
    val logMessage = "openResource: $resource"
    Timber.d("Starting " + logMessage)
    try {
      return when (resource) {
        is BytesLessonResource -> {
          OpenedResource(resource.mimeType, ByteArrayInputStream(resource.buffer))
        }
        is CsIdLessonResource -> openCachedOrDownloadedCsResource(resource)
        is BingImageLessonResource -> runBlocking {
          if (contentServicesHelper != null) {
            // If the download returns null, the non-null assertion throws, and the catch below
            // logs and rethrows it.
            val responseBody = contentServicesHelper.downloadUrl(resource.url)!!
            // The mime type comes from the resource itself, not from the response headers.
            OpenedResource(resource.mimeType, responseBody.byteStream())
          } else {
            error("This ResourceReader can not open Url resources")
          }
        }
        is BingThumbnailLessonResource -> runBlocking {
          if (contentServicesHelper != null) {
            val responseBody = contentServicesHelper.downloadUrl(resource.url)!!
            // The thumbnail's type comes from the response Content-Type. When that header is
            // missing or unparsable, the body is closed before the IOException is thrown, so the
            // response is not left open.
            val mimeType =
              checkNotNull(
                responseBody.contentType().toMimeTypeOrNull().also { if (it == null) responseBody.close() }
                  ?: throw IOException("Expected a valid content-type for Bing thumbnail")
              )
            OpenedResource(mimeType, responseBody.byteStream())
          } else {
            error("This ResourceReader can not open Url resources")
          }
        }
        is FileLessonResource -> {
          val file = File(resource.path)
          val fileNameExtension = file.extension
          // If we can't get the mimeType for this file, return emptyString
          val mimeType =
            MimeTypeMap.getSingleton().getMimeTypeFromExtensionIgnoreCase(fileNameExtension)
              ?: ""
          // A missing path makes FileInputStream throw FileNotFoundException, which is logged and
          // rethrown below.
          OpenedResource(mimeType, FileInputStream(resource.path))
        }
        is CwbAssetLessonResource -> {
          // The same lowercased id is the key for both the entry lookup and the stream lookup.
          val assetUuid = resource.resourceId.toLowerCaseString()
          val repository = WhiteboardFactory.getImageAssetRepository()
          val assetEntry = repository.getEntry(assetUuid)
          checkNotNull(assetEntry)
          val fileNameExtension = File(assetEntry.fileName).extension
          val mimeType =
            MimeTypeMap.getSingleton().getMimeTypeFromExtensionIgnoreCase(fileNameExtension)
              ?: ""
          val assetInputStream = repository.getInputStream(assetUuid)
          checkNotNull(assetInputStream)
          OpenedResource(mimeType, assetInputStream)
        }
        is MathPlaceholderLessonResource -> runBlocking {
          // If this is a math lesson resource we should get the path to the widget placeholder and
          // re-use the openResource from FileLessonResource
          val mathName = "com.norletor.feature.measurementtools.${resource.mathName}"
          val pathToWidgetPlaceholder =
            widgetsManifest.getWidgetPlaceholder(
              mathName,
              "1.0.0",
              listOf(WidgetCapability.WHITEBOARD, WidgetCapability.NETWORK_CONNECTION)
            )
          // A missing placeholder throws IllegalArgumentException.
          require(pathToWidgetPlaceholder != null) {
            "Could not find placeholder for $mathName"
          }
          // The recursive call runs its own try/catch, so a failure here is logged once by the
          // inner call and again by this one.
          openResource(FileLessonResource(pathToWidgetPlaceholder.path))
        }
      }
    } catch (ce: CancellationException) {
      Timber.d("Cancelled " + logMessage)
      throw ce
    } catch (t: Throwable) {
      Timber.d("Failed " + logMessage)
      Timber.e(t)
      throw t
    }
  }

  private fun openCachedOrDownloadedCsResource(csResource: CsIdLessonResource): OpenedResource {
    // The cache is keyed by the content-services id, so repeat opens of one id download once.
    val cached = csResourceCache.get(csResource.csId)
    if (cached != null) {
      Timber.d("Opening CS resource: cache hit")
      // A fresh stream over the cached buffer gives each caller its own read position.
      return OpenedResource(cached.mimeType, ByteArrayInputStream(cached.buffer))
    } else {
      if (contentServicesHelper != null) {
        Timber.d("Opening CS resource: cache miss, downloading")

        val body: ResponseBody = runBlocking {
          contentServicesHelper.downloadResource(csResource.csId.toString())!!
        }
        // When the content type is unusable, the body is closed and checkNotNull throws
        // IllegalStateException.
        val type = checkNotNull(body.contentType().toMimeTypeOrNull().also { if (it == null) body.close() })
        // This reads the whole body into memory and closes it.
        val buffer = body.bytes()
        csResourceCache.put(csResource.csId, BytesLessonResource(type, buffer))
        // The cache entry and the returned stream share the same byte array.
        return OpenedResource(type, ByteArrayInputStream(buffer))
      } else {
        error("This ResourceReader can not open CS resources")
      }
    }
  }
}
