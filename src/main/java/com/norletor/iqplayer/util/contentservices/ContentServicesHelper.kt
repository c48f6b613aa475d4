/*
 * Wraps a content service REST API reached through Retrofit, adding access tokens, hand-built JSON
 * and multipart forms around each call. One OkHttp builder and one Retrofit proxy, held in a
 * Deferred, are shared by every request, so the base URL is read once and each call first awaits
 * that proxy. Session uploads and updates also await a lazily started Deferred that checks the
 * per-account session and creates it on a 404, and later session calls reuse its cached id. Lesson
 * resources become request bodies by their concrete type, with a streaming body read through
 * resourceReader for other kinds.
 */
package com.norletor.iqplayer.util.contentservices

import android.webkit.MimeTypeMap
import com.norletor.commondynamiccontentlib.WidgetsManifest
import com.norletor.commonplayer.smartid.domain.SmartIdProvider
import com.norletor.commonplayer.util.appcompat.getMimeTypeFromExtensionIgnoreCase
import com.norletor.commonplayer.util.kotlin.asyncWithStack
import com.norletor.iqplayer.App
import com.norletor.iqplayer.lesson.domain.BytesLessonResource
import com.norletor.iqplayer.lesson.domain.FileLessonResource
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.OpenedResource
import com.norletor.iqplayer.lesson.glue.ResourceReaderImpl
import com.norletor.iqplayer.util.json.moshiReflection
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import okio.BufferedSink
import okio.source
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber

/**
 * The scope runs the two Deferreds below, the API proxy and the session id; both are created
 * during construction, the session one unstarted.
 */
class ContentServicesHelper(
    scope: CoroutineScope,
    private val smartIdProvider: SmartIdProvider,
    widgetsManifest: WidgetsManifest,
) {
    /**
     * The reader receives this helper itself, while the streaming request bodies below read
     * through the reader, so the two depend on each other.
     */
    val resourceReader = ResourceReaderImpl(
        this,
        widgetsManifest,
        App.workingDirectory.csResourceCache,
    )

    /**
     * Not added to the client directly; it runs only through transactionLoggingInterceptor, so
     * each exchange is logged once at BASIC level, which covers the request and response lines
     * without headers or bodies.
     */
    private val basicLoggingInterceptor = HttpLoggingInterceptor {
        Timber.d(it)
    }.apply {
        this.level = HttpLoggingInterceptor.Level.BASIC
    }

    /**
     * Calling intercept on the basic logger both logs and proceeds along the chain, so this
     * returns the real response. The extra line with the transaction id header appears only for
     * developer or tester builds and only for non-GET methods, such as a POST.
     */
    private val transactionLoggingInterceptor = Interceptor {
        val response = basicLoggingInterceptor.intercept(it)
        if (App.isDeveloperOrTester()) {
            if (response.request.method != "GET") {
                Timber.d("x-- ${response.code} ${response.request.url} x-norletor-transaction-id=${response.headers["x-norletor-transaction-id"]}")
            }
        }
        response
    }

    /**
     * Kept as a builder and built inside the api Deferred, so the 60 second connect, read and
     * write timeouts apply to every call through the proxy.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .addInterceptor(transactionLoggingInterceptor)


    /**
     * Built once, so the base URL is fetched a single time and later board setting changes do not
     * reach this proxy. If building fails, every later await rethrows that failure.
     */
    private val api = scope.asyncWithStack {
        Retrofit.Builder()
            .baseUrl(App.boardSettings.fetchCsUrl())
            .addConverterFactory(MoshiConverterFactory.create(moshiReflection))
            .client(httpClient.build())
            .build()
            .create(ContentServiceApi::class.java)
    }

    /**
     * Suspends only until the proxy exists; after that each await returns the same instance at
     * once.
     */
    private suspend fun fetchApi() = api.await()

    /**
     * The token comes from fetchAccessToken(false) with a lambda that only logs; most calls below
     * repeat this pattern.
     */
    suspend fun getResourceMetadata(csId: String): ContentServicesMetadata {
        return fetchApi().getResourceMetadata(
            smartIdProvider.fetchAccessToken(false) {
                Timber.e("Failed to fetch access token when loading getting resource metadata")
            },
            csId
        )
    }

    private suspend fun downloadResource(csUrlInfo: ContentServicesUrlInfo): ResponseBody? {
        // A null url fails here with a NullPointerException before any request is made.
        return fetchApi().downloadResource(csUrlInfo.url!!)
    }

    suspend fun downloadUrl(url: String): ResponseBody? {
        return fetchApi().downloadResource(url)
    }

    /**
     * Prefers the preview: if defaultPreviewUrl is set but its download yields null, it falls back
     * to rawResourceUrl, whose result is returned as is, null included. An exception from either
     * download propagates with no fallback, and with neither URL set it throws.
     */
    suspend fun downloadResource(csId: String): ResponseBody? {
        val metadata = getResourceMetadata(csId)

        metadata.defaultPreviewUrl?.let { downloadResource(it) }?.let { return it }
        metadata.rawResourceUrl?.let { return downloadResource(it) }
        throw Exception("Both defaultPreviewUrl and rawResourceUrl missing for csId $csId")
    }

    suspend fun linkResource(childId: String, parentId: String) {
        fetchApi().linkResource(
            smartIdProvider.fetchAccessToken(false) {
                Timber.e("Failed to fetch access token while linking resource")
            },
            childId,
            parentId
        )
    }

    suspend fun refreshDefaultPreview(csId: String) {
        fetchApi().refreshDefaultPreview(
            smartIdProvider.fetchAccessToken(false) {
                Timber.e("Failed to fetch access token while refreshing default preview")
            },
            csId
        )
    }

    suspend fun refreshPagePreview(csId: String, pageId: String) {
        // The JSON is built by string interpolation; pageId "p1" gives {"previewRenewIds":["p1"]}.
        val body = "{\"previewRenewIds\":[\"${pageId}\"]}".toRequestBody("application/json".toMediaTypeOrNull())

        fetchApi().updatePages(
            smartIdProvider.fetchAccessToken(false) {
                Timber.e("Failed to fetch access token while updating pages")
            },
            csId,
            body
        )
    }

    suspend fun syncPagePreviews(csId: String) {
        // Uses the same updatePages endpoint as refreshPagePreview; only the JSON body differs.
        val body = "{\"sync\": true}".toRequestBody("application/json".toMediaTypeOrNull())
        fetchApi().updatePages(
            smartIdProvider.fetchAccessToken(false) {
                Timber.e("Failed to fetch access token while syncing page previews")
            },
            csId,
            body
        )
    }

    // Ensures an ad hoc session exists for the account, creating it when the service reports it missing.
    private val v2SessionId: Deferred<String> = scope.asyncWithStack(start = CoroutineStart.LAZY) {
        val accountId = smartIdProvider.fetchAccountId()

        // Account id "42" gives the session id "adhoc:42"; this block runs only on the first
        // await, and concurrent awaiters share that single run.
        val sessionId = "adhoc:$accountId"

        val accessToken = smartIdProvider.fetchAccessToken(true)

        val api = fetchApi()

        val response = api.getSession(accessToken, sessionId)
        // Codes other than 200, 401 and 404 throw, and so does a failed create. After a 401 the
        // session id is still returned, and the lazy Deferred caches it for every later await.
        when (response.code()) {
            200 -> {}
            401 -> {
                try {
                    Timber.d("Fetching session returned 401 error response code")
                    // A failure to show the prompt is logged and swallowed so the id is still
                    // returned; cancellation is rethrown so the lazy job ends cancelled instead.
                    smartIdProvider.showSignBackIn()
                } catch (e: CancellationException) {
                    throw e
                } catch (t: Throwable) {
                    Timber.e(t)
                }
            }
            404 -> {
                try {
                    val api2 = fetchApi()

                    // The create response is not read; only an exception thrown by the call counts
                    // as failure, and otherwise the id is returned afterwards.
                    api2.createSession(
                        accessToken,
                        """{"sessionId":"${sessionId}"}""".toRequestBody(
                            "application/json".toMediaTypeOrNull()
                        )
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (t: Throwable) {
                    Timber.e(t)
                    throw t
                }
            }
            else -> throw IOException(
                "Getting session failed. Code: ${response.code()}, Message: ${response.message()}"
            )
        }

        sessionId
    }

    /**
     * Only a FileLessonResource yields a file name, the last segment of its path; other resources
     * upload with a null name. Failures are logged and rethrown, and cancellation is logged
     * separately and rethrown unchanged.
     */
    suspend fun uploadSessionResource(resource: LessonResource): String {
        val description = "uploadSessionResource: $resource"
        Timber.d("Starting $description")
        try {
            val filename = (resource as? FileLessonResource?)?.let { File(it.path).name }
            val requestBody = resource.toRequestBody()
            val result = uploadSessionResource(filename, requestBody)

            return result
        } catch (e: CancellationException) {
            Timber.d("Cancelled $description")
            throw e
        } catch (t: Throwable) {
            Timber.d("Failed $description")
            Timber.e(t)
            throw t
        }
    }

    suspend fun linkSessionResource(csId: String) {
        // csId "c1" gives the body [{"acl":["READ"],"contentId":"c1"}], sent against the awaited
        // session id.
        val body = "[{\"acl\":[\"READ\"],\"contentId\":\"${csId}\"}]".toRequestBody(
            "application/json".toMediaTypeOrNull()
        )

        fetchApi().linkSessionResource(
            smartIdProvider.fetchAccessToken(false) {
                Timber.e("Failed to fetch access token while linking session resource")
            },
            v2SessionId.await(),
            body
        )
    }

    /**
     * Builds the body the same way as uploadSessionResource but without its logging, and drops the
     * content id that the private overload returns.
     */
    suspend fun updateSessionResource(csId: String, resource: LessonResource) {
        val filename = (resource as? FileLessonResource?)?.let { File(it.path).name }
        val requestBody = resource.toRequestBody()
        updateSessionResource(csId, filename, requestBody)
    }

    /**
     * Sends three multipart parts: the file stream, a contentParam JSON holding a READ acl, and an
     * empty extMetadata. The token comes from fetchAccessToken(true), and awaiting v2SessionId may
     * run the session check on first use. The returned id is the content-id response header.
     */
    private suspend fun uploadSessionResource(fileName: String?, requestBody: RequestBody): String {
        val formDataPart = MultipartBody.Part.createFormData(
            "fileStream",
            fileName,
            requestBody
        )
        val acl = MultipartBody.Part.createFormData(
            "contentParam",
            """{"acl":["READ"]}""".trimIndent()
        )
        val extMetadata = MultipartBody.Part.createFormData(
            "extMetadata",
            ""
        )

        return fetchApi()
            .uploadSessionResource(
                smartIdProvider.fetchAccessToken(true),
                v2SessionId.await(),
                formDataPart,
                acl,
                extMetadata,
            )
            .getContentId()
    }

    /**
     * Same three parts as the upload; it differs in passing csId and in taking the token from
     * fetchAccessToken(false) with a logging lambda.
     */
    private suspend fun updateSessionResource(csId: String, fileName: String?, requestBody: RequestBody): String {
        val formDataPart = MultipartBody.Part.createFormData(
            "fileStream",
            fileName,
            requestBody
        )
        val acl = MultipartBody.Part.createFormData(
            "contentParam",
            """{"acl":["READ"]}""".trimIndent()
        )
        val extMetadata = MultipartBody.Part.createFormData(
            "extMetadata",
            ""
        )

        return fetchApi()
            .updateSessionResource(
                smartIdProvider.fetchAccessToken(false) {
                    Timber.e("Failed to fetch access token while updating session resource")
                },
                v2SessionId.await(),
                csId,
                formDataPart,
                acl,
                extMetadata,
            )
            .getContentId()
    }

    suspend fun getTransactionStatus(transactionId: String): String {
        return fetchApi().getTransactionStatus(
            smartIdProvider.fetchAccessToken(false) {
                Timber.e("Failed to fetch access token while getting transaction status")
            },
            transactionId
        )
    }

    /**
     * Does not touch the session; the bytes go up with the given MIME type, and a type that does
     * not parse yields a part without a content type.
     */
    suspend fun uploadLPP(
        buffer: ByteArray,
        mimeType: String,
        fileName: String?,
        previewCsId: String?,
        resourceType: ContentServicesResourceType
    ): String {
        val formDataPart = MultipartBody.Part.createFormData(
            "fileStream",
            fileName,
            buffer.toRequestBody(mimeType.toMediaTypeOrNull())
        )
        val acl = MultipartBody.Part.createFormData(
            "contentParam",
            """{"acl":["READ"]}""".trimIndent()
        )
        // previewCsId "abc" becomes "\"abc\"", so extMetadata carries "defaultPreview":"abc"; a
        // null id gives the JSON literal null. resourceType is inserted through its toString.
        val defaultPreview = previewCsId?.let { "\"$it\"" } ?: "null"
        val extMetadata = MultipartBody.Part.createFormData(
            "extMetadata",
            """{"resourceType":"$resourceType", "defaultPreview":$defaultPreview}""".trimIndent()
        )

        // Returns the x-norletor-content-id header, not content-id as the session calls do.
        return fetchApi().uploadLPP(
            smartIdProvider.fetchAccessToken(false),
            formDataPart,
            acl,
            extMetadata,
        ).getSmartContentId()
    }

    /**
     * Picks the body by type: bytes keep their own MIME type; files get one from the extension
     * matched ignoring case, and an unknown extension leaves the content type null. Any other
     * resource gets a streaming body read through resourceReader.
     */
    private fun LessonResource.toRequestBody(): RequestBody {
        if (this is BytesLessonResource) {
            return this.buffer.toRequestBody(this.mimeType.toMediaTypeOrNull())
        } else if (this is FileLessonResource) {
            val file = File(this.path)
            val extension = file.extension
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtensionIgnoreCase(extension)
            return file.asRequestBody(mimeType?.toMediaTypeOrNull())
        }

        return object : RequestBody() {
            /**
             * Opened lazily, once, only to answer contentType(), and closed right away. The upload
             * bytes come from writeTo(), which opens its own copy.
             */
            val openResource: OpenedResource by lazy { this@ContentServicesHelper.resourceReader.openResource(this@toRequestBody).also { it.close() } }

            override fun contentType(): MediaType? {
                return openResource.mimeType.toMediaTypeOrNull()
            }

            /**
             * Each call opens the resource anew and closes it through use, so writing the body
             * twice reads the resource twice. Errors are logged and rethrown, which fails the HTTP
             * call.
             */
            override fun writeTo(sink: BufferedSink) {
                val description = "writing request body ${this@toRequestBody}"
                Timber.d("Starting $description")
                try {
                    this@ContentServicesHelper.resourceReader.openResource(this@toRequestBody).use {
                        sink.writeAll(it.stream.source())
                    }
                    Timber.d("Finished $description")
                } catch (e: CancellationException) {
                    Timber.d("Cancelled $description")
                    throw e
                } catch (t: Throwable) {
                    Timber.d("Failed $description")
                    Timber.e(t)
                    throw t
                }
            }
        }
    }

    /**
     * A missing header throws; the message carries the x-norletor-transaction-id header, printed
     * as null when that is absent too.
     */
    private fun <T> Response<T>.getContentId(): String {
        return headers()["content-id"] ?: throw RuntimeException("Missing content-id header. x-norletor-transaction-id: ${headers()["x-norletor-transaction-id"]}")
    }
    /**
     * Same rule as getContentId but for the header that uploadLPP reads.
     */
    private fun <T> Response<T>.getSmartContentId(): String {
        return headers()["x-norletor-content-id"] ?: throw RuntimeException("Missing x-norletor-content-id header. x-norletor-transaction-id: ${headers()["x-norletor-transaction-id"]}")
    }

}
