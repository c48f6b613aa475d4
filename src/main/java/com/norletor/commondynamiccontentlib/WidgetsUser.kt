/*
 * Keeps the user's widget templates from the content service in a state flow and in shared
 * preferences. The list is restored from preferences at construction, and then a refresh is
 * launched. Each change goes through call, which runs the request, pages through all templates,
 * and replaces both the flow value and the stored JSON.
 */
package com.norletor.commondynamiccontentlib

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norletor.commondynamiccontentshared.CDCSmartIdClient
import com.norletor.commondynamiccontentshared.initCSClient
import com.norletor.commondynamiccontentshared.interfaces.IContentServiceApi
import com.norletor.commondynamiccontentshared.models.WidgetCapability
import com.norletor.commondynamiccontentshared.models.WidgetTemplate
import com.norletor.commondynamiccontentshared.models.contentServices.CsWidgetTemplate
import com.norletor.commondynamiccontentshared.models.contentServices.CsWidgetTemplateUpdateRequest
import com.norletor.commondynamiccontentshared.models.contentServices.WidgetTemplateMetadata
import java.lang.reflect.Type
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

private const val TAG = "WidgetsUser"

private val widgetTemplateListType: Type = object : TypeToken<ArrayList<WidgetTemplate>>() {}.type

private const val PREFERENCES = "WidgetsUser"
private const val TEMPLATES_KEY = "templates"

/**
 * The signed-in user's widget templates, kept in Content Services. The last list fetched is kept
 * on the board too, so the panel shows it while offline.
 */
class WidgetsUser(
    private val context: Context,
    scope: CoroutineScope
) {
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val gson = Gson()
    private val csClient: IContentServiceApi? = initCSClient(context)

    /**
     * Restoring from the stored JSON gives a list before any network call; if the key is absent,
     * the list starts empty.
     */
    val widgetsList = MutableStateFlow<List<WidgetTemplate>>(
        preferences.getString(TEMPLATES_KEY, null)?.let {
            gson.fromJson<ArrayList<WidgetTemplate>>(it, widgetTemplateListType)
        } ?: emptyList()
    )

    init {
        // The block does nothing, so this call only refreshes the list.
        scope.launch { call { _, _ -> } }
    }

    // stores a widget's configuration (its store as JSON) as a new template of the user
    suspend fun addTemplate(metadata: WidgetTemplateMetadata, configuration: String) {
        // The configuration is sent as a JSON file part named configuration.json.
        val body = configuration.toRequestBody("application/json".toMediaTypeOrNull())
        call { api, token -> api.addTemplate(token, metadata, MultipartBody.Part.createFormData("configuration", "configuration.json", body)) }
    }

    suspend fun deleteTemplate(templateId: String) {
        call { api, token -> api.deleteTemplate(token, templateId) }
    }

    suspend fun updateTemplate(templateId: String, update: TemplateUpdate) {
        call { api, token -> api.updateTemplate(token, templateId, CsWidgetTemplateUpdateRequest(update.title)) }
    }

    /**
     * Runs one Content Services call, then lists the templates again. A failure (no client, no
     * sign-in, no network) is only logged and leaves the list as it was.
     */
    private suspend fun call(block: suspend (IContentServiceApi, String) -> Unit) {
        try {
            val api = csClient ?: return
            // Each call awaits a fresh access token, and a failure here is caught below.
            val token = CDCSmartIdClient.getInstance(context).accessToken.await()
            block(api, token)
            // The whole list is built before it is published, so a failure on any page leaves the
            // previous list in place.
            val templates = mutableListOf<WidgetTemplate>()
            var nextPageToken: String? = null
            do {
                val page = api.getTemplates(token, null, null, null, nextPageToken, "1.0.0")
                page.data.mapTo(templates) { it.toWidgetTemplate() }
                nextPageToken = page.nextPageToken
            } while (nextPageToken != null)
            widgetsList.value = templates
            // apply writes the stored JSON asynchronously.
            preferences.edit().putString(TEMPLATES_KEY, gson.toJson(templates, widgetTemplateListType)).apply()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it still propagates and is not logged as a failure.
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Content Services call failed", e)
        }
    }
}

/**
 * A missing store becomes "{}", an empty JSON object, and missing capabilities become an empty
 * list.
 */
private fun CsWidgetTemplate.toWidgetTemplate() = WidgetTemplate(
    id,
    title,
    widgetId,
    widgetVersion,
    store ?: "{}",
    thumbnailUrl,
    size,
    capabilities.orEmpty().map { WidgetCapability(it) }
)
