/*
 * Searches the online widget catalogue page by page, keeping widgets whose title contains the
 * search text and whose capabilities the host supports. The results are exposed through
 * filteredResults after grade and subject filtering. search cancels and waits for any earlier
 * search, waits two seconds, then fetches pages until there is no next-page token, publishing the
 * sorted, growing list after each page. searchStatus goes from SEARCHING to READY, or to
 * UNKNOWN_ERROR through the exception handler. filterGrade and filterSubject only change the
 * filter state and filter the current results again. retrieveLatestWidgetVersion uses the
 * catalogue, while installWidget uses the bound local service.
 */
package com.norletor.commondynamiccontentlib

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.norletor.commondynamiccontentlib.models.Filter
import com.norletor.commondynamiccontentlib.models.WidgetOnlineModel
import com.norletor.commondynamiccontentservice.internal.ICommonDynamicContentService
import com.norletor.commondynamiccontentservice.internal.ICommonDynamicContentServiceCallback
import com.norletor.commondynamiccontentshared.CDCServiceClient
import com.norletor.commondynamiccontentshared.CDCSmartIdClient
import com.norletor.commondynamiccontentshared.initCSClient
import com.norletor.commondynamiccontentshared.interfaces.IContentServiceApi
import com.norletor.commondynamiccontentshared.models.WidgetCapability
import com.norletor.commondynamiccontentshared.models.WidgetManifest
import com.norletor.commondynamiccontentshared.models.WidgetSourceReference
import com.norletor.commondynamiccontentshared.models.contentServices.CsWidgetPackage
import com.norletor.commondynamiccontentshared.utils.Version
import com.norletor.commondynamiccontentshared.utils.getJson
import com.norletor.commondynamiccontentshared.utils.parseVersion
import com.norletor.smartid.client.SmartIdDynamicClient
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.plus
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.rx2.await
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

private const val TAG = "WidgetsStore"

private const val DEBOUNCE_SEARCH_DELAY: Long = 2000

@ExperimentalCoroutinesApi
class WidgetsStore(
    private val context: Context,
    private val scope: CoroutineScope,
    private val capabilitiesFlow: StateFlow<List<WidgetCapability>>
) {

    /**
     * This is what the UI reads: searchResults after the grade and subject filters have been
     * applied.
     */
    val filteredResults = MutableStateFlow<List<WidgetOnlineModel>>(listOf())
    val searchStatus = MutableStateFlow(SearchStatus.READY)

    /**
     * Holds the unfiltered results accumulated by the current search.
     */
    private val searchResults = MutableStateFlow<List<WidgetOnlineModel>>(listOf())
    private val csClient: IContentServiceApi? = initCSClient(context)
    /**
     * Each new search replaces this job, and stopSearch clears it.
     */
    private var searchJob: Job? = null
    /**
     * Set only when a search finishes, so repeating the last completed text does nothing. For
     * example, once search("ab") completes, a second search("ab") returns at once.
     */
    private var currentFilter: String? = null

    private var gradeFilters: List<Filter> = listOf()
    private var subjectFilters: List<Filter> = listOf()
    private val localScope = scope + Dispatchers.Main

    private val service = MutableStateFlow<ICommonDynamicContentService?>(null)
    private val cdcServiceClient = CDCServiceClient.getInstance(context)
    /**
     * If the client cannot be created, it stays null; search then reports UNKNOWN_ERROR and
     * retrieveLatestWidgetVersion returns null.
     */
    private val smartIdClient: SmartIdDynamicClient? = try {
        CDCSmartIdClient.getInstance(context)
    } catch(ex: Exception) {
        Log.e("WidgetsStore", "Unable to get smart id client.", ex)
        null
    }

    init {
        cdcServiceClient.serviceClient.onEach {
            service.value = it
        }.launchIn(localScope)
    }

    /**
     * Catches any failure inside the search coroutine, such as a failed token fetch or request,
     * and marks the search as failed. Cancellation does not reach this handler.
     */
    private val exceptionSearchHandler = CoroutineExceptionHandler { _, exception ->
        Log.e("WidgetsStore", "Search failed, last completed filter: $currentFilter", exception)
        searchStatus.value = SearchStatus.UNKNOWN_ERROR
    }

    fun search(filter: String) {
        val smartIdClient = smartIdClient
        if(smartIdClient == null) {
            Log.e("WidgetsStore", "Uninitialized Smart Id Client")
            searchStatus.value = SearchStatus.UNKNOWN_ERROR
            return
        }

        // The new text is compared only with the last completed filter, not with a search still
        // running.
        if (filter == currentFilter) {
            return
        }

        // Without a catalogue client the method returns silently and the status is left unchanged.
        val csClient = csClient ?: return

        val prevSearchJob = searchJob
        // The status is set before launching, so the UI shows searching during the debounce wait
        // as well.
        searchStatus.value = SearchStatus.SEARCHING
        // The search runs on the caller's scope rather than localScope.
        searchJob = scope.launch(exceptionSearchHandler) {
            // Waiting for the old job to finish stops its writes to searchResults from mixing with
            // this search.
            prevSearchJob?.cancelAndJoin()

            //we debounce the search until the user stops typing
            delay(2000)

            //clear the last result
            searchResults.value = listOf()

            // results of all pages are accumulated in this list
            val newResults = mutableListOf<WidgetOnlineModel>()

            // A null token asks for the first page.
            var nextPageToken: String? = null

            do {
                // A fresh access token is awaited for each page, and every other query parameter
                // is passed as null.
                val res = csClient.getWidgets(smartIdClient.accessToken.await(), "1.0.0",
                    null, null, null, null, null, null, null, null, null, null, null,
                    nextPageToken)

                // Matching ignores case by upper-casing both sides in the default locale, and an
                // empty filter keeps every item. For example, "frac" matches the title
                // "Fractions".
                filter.uppercase(Locale.getDefault()).let { f ->
                    res.data
                        .filter {
                            f.isEmpty() || it.title!!.uppercase(Locale.getDefault()).contains(f)
                        }
                        .forEach { item ->
                            val widgetCapabilities = item.capabilities
                                .map { capabilityString -> WidgetCapability(capabilityString) }

                            // A widget that needs a capability the host lacks is dropped; the host
                            // capabilities are read as each page is processed.
                            if (!widgetCapabilities.all { capabilitiesFlow.value.contains(it) }) {
                                return@forEach
                            }

                            // Only the levels of the first grade entry are kept as the model's
                            // grades.
                            newResults.add(
                                WidgetOnlineModel(
                                    item.widgetId,
                                    item.packageName,
                                    item.title,
                                    item.description,
                                    item.grades.first().levels,
                                    item.subjects,
                                    item.thumbnailUrl,
                                    widgetCapabilities,
                                    item.score,
                                    item.popularity
                                )
                            )
                        }

                    // The whole accumulated list is sorted again after each page, by name, then
                    // score, then popularity, all ascending.
                    newResults.sortWith(
                        compareBy(
                            { it.name },
                            { it.score ?: 10 },
                            { it.popularity ?: 10 }
                        )
                    )
                    // A copy is published so that later pages added to newResults do not change a
                    // list that has already been emitted.
                    searchResults.value = newResults.toList()
                    filterResults()
                }

                // The loop ends after the last page, or when the job is cancelled by a newer
                // search or by stopSearch.
                nextPageToken = res.nextPageToken
            } while(nextPageToken != null && isActive)

            // Reached only after every page has been fetched, so a cancelled search never updates
            // currentFilter.
            searchStatus.value = SearchStatus.READY
            currentFilter = filter
        }
    }

    /**
     * The status is set to READY before cancelling, so the UI stops at once. currentFilter is left
     * unchanged, so searching the unfinished text again starts a new search.
     */
    suspend fun stopSearch() {
        searchStatus.value = SearchStatus.READY
        searchJob?.cancelAndJoin()
        searchJob = null
    }

    fun filterGrade(filters: List<Filter>) {
        gradeFilters = filters

        filterResults()
    }

    fun filterSubject(filters: List<Filter>) {
        subjectFilters = filters

        filterResults()
    }

    /**
     * An empty filter list places no limit on that attribute; when both lists are set, a widget
     * must match both.
     */
    private fun filterResults() {
        filteredResults.value = if (gradeFilters.isEmpty() && subjectFilters.isEmpty()) {
            searchResults.value
        } else {
            searchResults.value.filter { m ->
                (gradeFilters.isEmpty() || matchesFilterGrades(m)) &&
                        (subjectFilters.isEmpty() || matchesFilterSubjects(m))
            }
        }
    }

    /**
     * A filter without a csId is compared as -1.
     */
    private fun matchesFilterGrades(widgetModel: WidgetOnlineModel) =
        widgetModel.grades.any { gradeId ->
            gradeFilters.map { it.csId ?: -1 }.contains(gradeId)
        }

    /**
     * Subject filters are matched by the text of their string resource against the catalogue's
     * subject names, so the outcome follows the device's language.
     */
    private fun matchesFilterSubjects(widgetModel: WidgetOnlineModel) =
        widgetModel.subjects.any { subject ->
            subjectFilters.map {
                context.getString(it.resId)
            }.contains(subject)
        }

    suspend fun retrieveLatestWidgetVersion(
        widget: WidgetOnlineModel): String? {

        val smartIdClient = smartIdClient ?: return null
        val token = smartIdClient.accessToken?.await() ?: return null
        val csClient = csClient ?: return null
        // If the token client, the token, the catalogue client or the package list is missing, the
        // result is null.
        val widgetPackages = csClient.getWidget(token, widget.id, "1.0.0")?.widgetPackages ?: return null

        var latestVersion: CsWidgetPackage? = null
        var latestVersionNumber: Version? = null
        for (widgetPackage in widgetPackages) {
            // An unparsable version is counted as 0.0.0. Because the comparison is strictly
            // less-than, the first package wins on a tie.
            val parsedVersion = parseVersion(widgetPackage.version) ?: Version(0, 0, 0)
            if(latestVersionNumber == null || latestVersionNumber < parsedVersion) {
                latestVersion = widgetPackage
                latestVersionNumber = parsedVersion
            }
        }

        return latestVersion?.version
    }

    suspend fun installWidget(widgetId: String, widgetVersion: String, hostCapabilities: List<WidgetCapability>): WidgetManifest? {
        // Waits for a bound service before installing.
        val client = service.filterNotNull().first()
        val widgetSourceReferenceBundle =
            suspendCoroutine<Bundle?> { cont ->
                try {
                    // Passing null for the extract command leaves the service to install the
                    // widget by itself.
                    client.installWidget(widgetId, widgetVersion, hostCapabilities, null,
                        object : ICommonDynamicContentServiceCallback.Stub() {
                            override fun onResult(result: Bundle?) {
                                cont.resume(result)
                            }
                        })
                } catch (ex: Exception){
                    Log.e("WidgetsStore", "Api call failed", ex)
                    cont.resume(null)
                }
            } ?: return null

        // The reference can name a version other than the one requested, and the manifest is
        // fetched for the reference's version.
        val widgetSourceReference = widgetSourceReferenceBundle.getJson("widgetSourceReference", WidgetSourceReference::class.java) ?: return null

        val widgetManifestBundle = suspendCoroutine<Bundle?> { cont ->
            try {
                client.getWidgetManifest(widgetSourceReference.type, widgetSourceReference.version,
                    object : ICommonDynamicContentServiceCallback.Stub() {
                        override fun onResult(result: Bundle?) {
                            cont.resume(result)
                        }
                    })
            } catch (ex: Exception) {
                Log.e("WidgetsStore", "Api call failed", ex)
                cont.resume(null)
            }
        } ?: return null

        // Returns the first manifest in the list, or null if there is none.
        return widgetManifestBundle.getJson<List<WidgetManifest>>("widgets", widgetManifestListType)?.firstOrNull()
    }
}
