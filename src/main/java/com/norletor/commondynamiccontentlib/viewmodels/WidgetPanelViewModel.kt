/*
 * Holds the state of a widgets panel: which interaction mode is shown, the user's template list,
 * the grade and subject filter toggles, and online search. init picks the starting mode from
 * whether the user is a guest. Button handlers then move between modes through the private
 * transition methods. Each transition either restarts or stops the single job that copies
 * widgetsUser.widgetsList into widgets. All coroutines run in the injected scope, not in
 * viewModelScope, so their lifetime follows that scope. Deletes, updates, searches and filter
 * changes are passed on to widgetsUser or widgetsStore.
 */
package com.norletor.commondynamiccontentlib.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import com.norletor.commondynamiccontentlib.R
import com.norletor.commondynamiccontentlib.TemplateUpdate
import com.norletor.commondynamiccontentlib.WidgetsStore
import com.norletor.commondynamiccontentlib.WidgetsUser
import com.norletor.commondynamiccontentlib.models.Filter
import com.norletor.commondynamiccontentlib.models.WidgetOnlineModel
import com.norletor.commondynamiccontentlib.utils.NetworkStatus
import com.norletor.commondynamiccontentshared.models.WidgetCapability
import com.norletor.commondynamiccontentshared.models.WidgetManifest
import com.norletor.commondynamiccontentshared.models.WidgetTemplate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

const val TAG = "WidgetPanelViewModel"

@ExperimentalCoroutinesApi
class WidgetPanelViewModel(
    private val scope: CoroutineScope,
    private val widgetsUser: WidgetsUser,
    val widgetsStore: WidgetsStore,
    private val capabilitiesFlow: Flow<List<WidgetCapability>>,
    smartIdUserClient: SmartIdUserClient,
    isSearchStoreEnabled: Boolean,
    private val startSignIn: () -> Unit,
    networkStatus: NetworkStatus,
) : ViewModel() {

    /**
     * Consulted only once, in init, to choose between the guest and user starting modes.
     */
    interface SmartIdUserClient {
        fun isGuestUser(): Boolean
    }

    /**
     * The job collecting the template list. observeGuestOrUserWidgets replaces it, and
     * clearWidgetsObserver cancels it and sets it to null.
     */
    private var widgetsListObserverJob: Job? = null
    /**
     * Blocks a second delete while one is running. It is set before the coroutine starts and reset
     * after widgetsUser.deleteTemplate returns.
     */
    private var isDeleting = false

    /**
     * Grades are paired with a running number, from 0 for pre-kindergarten up to 14 for
     * post-secondary. These entries are also the keys of gradeFiltersFlow.
     */
    val gradeFilters = listOf(
        Filter(R.string.pre_kindergarten, 0),
        Filter(R.string.kindergarten, 1),
        Filter(R.string.grade_1, 2),
        Filter(R.string.grade_2, 3),
        Filter(R.string.grade_3, 4),
        Filter(R.string.grade_4, 5),
        Filter(R.string.grade_5, 6),
        Filter(R.string.grade_6, 7),
        Filter(R.string.grade_7, 8),
        Filter(R.string.grade_8, 9),
        Filter(R.string.grade_9, 10),
        Filter(R.string.grade_10, 11),
        Filter(R.string.grade_11, 12),
        Filter(R.string.grade_12, 13),
        Filter(R.string.post_secondary, 14)
    )

    /**
     * Subject filters are built without the second argument that the grade filters pass. They are
     * the keys of subjectFiltersFlow.
     */
    val subjectFilters = listOf(
        Filter(R.string.arts_and_music),
        Filter(R.string.foreign_languages_and_culture),
        Filter(R.string.english_language_arts),
        Filter(R.string.health_pe_and_sel),
        Filter(R.string.language_arts),
        Filter(R.string.library_and_media),
        Filter(R.string.mathematics),
        Filter(R.string.other),
        Filter(R.string.science),
        Filter(R.string.social_studies),
        Filter(R.string.technology_and_coding),
    )

    val widgets = MutableStateFlow<List<WidgetTemplate>>(emptyList())
    var interactionMode = MutableStateFlow(EPanelInteractionMode.BOARD_WIDGETS)
    var widgetListEditMode = MutableStateFlow(false)
    /**
     * Every filter starts unselected. The filter methods always assign a new map, because changing
     * this map in place would leave the StateFlow holding the same object, and it would not emit.
     */
    val gradeFiltersFlow = MutableStateFlow(gradeFilters.map { it to false }.toMap())
    val subjectFiltersFlow = MutableStateFlow(subjectFilters.map { it to false }.toMap())
    val isGradesListsOpened = MutableStateFlow(false)
    val isSubjectsListsOpened = MutableStateFlow(false)
    /**
     * The last search text, starting empty. It is kept so that a network reconnect can run the
     * same search again.
     */
    private var currentFilter: String = ""
    val onlineWidgetListStatus = networkStatus.isNetworkConnected()

    /**
     * Guests start in BOARD_WIDGETS mode; signed-in users start in USER_WIDGETS mode. Only
     * signed-in users with store search enabled get the search that repeats on reconnect.
     */
    init {
        interactionMode.value = EPanelInteractionMode.BOARD_WIDGETS
        if (smartIdUserClient.isGuestUser()) {
            transitionToBoardWidgets()
        } else {
            transitionToUserWidgets()
            if (isSearchStoreEnabled) {
                networkStatus.isNetworkConnected()
                    .onEach {
                        // Each true emission, for example after reconnecting, runs the search
                        // again with the stored filter. Before any searchOnline call, this is the
                        // empty string.
                        if (it) {
                            widgetsStore.search(currentFilter)
                        }
                    }
                    .launchIn(scope)
            }
        }
        // Both transitions have already started an observer. This call cancels that job and starts
        // a new one, so only one collector writes to widgets.
        observeGuestOrUserWidgets()
    }

    /**
     * Called if ViewModel is no longer needed and will be destroyed. At this point, we clear the
     * widgets observer.
     * */
    override fun onCleared() {
        clearWidgetsObserver()
        super.onCleared()
    }

    /**
     * The local widgets list is visible in BOARD_WIDGETS and USER_WIDGETS modes.
     * */
    fun isLocalWidgetsPanelVisible(): Boolean {
        val value = interactionMode.value
        return (value == EPanelInteractionMode.BOARD_WIDGETS ||
                value == EPanelInteractionMode.USER_WIDGETS)
    }

    /**
     * Leaves edit mode and empties the list before observing again, so the panel shows no stale
     * entries until the new collector emits. Guest and user modes read the same
     * widgetsUser.widgetsList.
     */
    private fun transitionToBoardWidgets() {
        widgetListEditMode.value = false
        interactionMode.value = EPanelInteractionMode.BOARD_WIDGETS
        clearWidgetsObserver()
        observeGuestOrUserWidgets()
    }

    private fun transitionToUserWidgets() {
        widgetListEditMode.value = false
        interactionMode.value = EPanelInteractionMode.USER_WIDGETS
        clearWidgetsObserver()
        observeGuestOrUserWidgets()
    }

    /**
     * The prompt and online modes stop observing and leave widgets empty. Unlike the local
     * transitions, they do not reset edit mode.
     */
    private fun transitionToBoardPromptLogin() {
        clearWidgetsObserver()
        interactionMode.value = EPanelInteractionMode.BOARD_PROMPT_LOGIN
    }

    private fun transitionToAllOnlineWidgets() {
        clearWidgetsObserver()
        interactionMode.value = EPanelInteractionMode.ALL_ONLINE_WIDGETS
    }

    /**
     * Handles Button click logic. In Board Prompt Login mode the panel switches back to BOARD_WIDGETS
     * mode, in All Online Widgets mode it switches back to USER_WIDGETS mode.
     * */
    fun handleUserWidgets() {
        when (interactionMode.value) {
            EPanelInteractionMode.BOARD_PROMPT_LOGIN -> transitionToBoardWidgets()
            EPanelInteractionMode.ALL_ONLINE_WIDGETS -> transitionToUserWidgets()
            else -> return
        }
    }

    /**
     * Handles Button click logic. In Board Widgets mode the panel switches to BOARD_PROMPT_LOGIN mode,
     * in User Widgets mode it switches to ALL_ONLINE_WIDGETS mode.
     * */
    fun handleAllOnlineWidgets() {
        when (interactionMode.value) {
            EPanelInteractionMode.BOARD_WIDGETS -> transitionToBoardPromptLogin()
            EPanelInteractionMode.USER_WIDGETS -> transitionToAllOnlineWidgets()
            else -> return
        }
    }

    /**
     * Handles edit clicked pressing on edit button. It can toggle widget list edit mode.
     * */
    fun handleEditListClicked() {
        widgetListEditMode.value = !widgetListEditMode.value
    }

    /**
     * Handles Go to Sign In button clicked.
     * */
    fun handleGoToSignin() {
        startSignIn()
    }

    /**
     * It is used to delete template from local store. Only templates in USER_WIDGETS and
     * ALL_ONLINE_WIDGETS modes can be deleted.
     * */
    fun deleteTemplate(templateId: String, onEditing: (Boolean) -> Unit) {
        // A call made while a delete is running, or made in a mode that allows no deletes, is
        // dropped. It is still logged below. onEditing(true) is called before the launch and
        // onEditing(false) after the store call completes.
        if (!isDeleting && (interactionMode.value == EPanelInteractionMode.USER_WIDGETS ||
                interactionMode.value == EPanelInteractionMode.ALL_ONLINE_WIDGETS)
        ) {
            isDeleting = true
            onEditing(true)
            scope.launch {
                widgetsUser.deleteTemplate(templateId)
                onEditing(false)
                isDeleting = false
            }
        }
        Log.d("WidgetPanelViewModel", "Request to Delete WidgetTemplate $templateId")
    }

    /**
     * It is used to update template's name in the local store. Only templates from local UserWidgets
     * and all online widgets can be updated.
     * */
    fun updateTemplate(template: WidgetTemplate, title: String) {
        Log.d("WidgetPanelViewModel", "Request to Update WidgetTemplate ${template.name} ${template.id}, new title: $title")
        // Both editable modes send the same update. In any other mode the rename is ignored.
        when (interactionMode.value) {
            EPanelInteractionMode.USER_WIDGETS -> {
                scope.launch {
                    widgetsUser.updateTemplate(template.id, TemplateUpdate(title))
                }
            }
            EPanelInteractionMode.ALL_ONLINE_WIDGETS -> {
                scope.launch {
                    widgetsUser.updateTemplate(template.id, TemplateUpdate(title))
                }
            }
            else -> return
        }
    }

    private fun observeGuestOrUserWidgets() {
        widgetsListObserverJob?.cancel()
        // The capabilities value is discarded. combine still emits the templates again whenever
        // capabilities change, and emits nothing until both flows have produced a value.
        widgetsListObserverJob = combine(
            widgetsUser.widgetsList,
            capabilitiesFlow
        ) { templates, _ -> templates }
            .onEach {
                widgets.value = it
            }
            .launchIn(scope)
    }

    private fun clearWidgetsObserver() {
        // Emptying the list before cancelling means the UI shows no entries while no collector is
        // active.
        widgets.value = emptyList()
        widgetsListObserverJob?.cancel()
        widgetsListObserverJob = null
    }

    fun searchOnline(filter: String) {
        // Storing the filter first lets the reconnect handler in init repeat this exact search.
        currentFilter = filter
        widgetsStore.search(filter)
    }

    fun toggleGradesFilterList() {
        isGradesListsOpened.value = !isGradesListsOpened.value
    }

    fun toggleSubjectsFilterList() {
        isSubjectsListsOpened.value = !isSubjectsListsOpened.value
    }

    fun filterGrade(filter: Filter) {
        // The map is copied into a new HashMap so the assignment below emits a new value.
        val filters = HashMap(gradeFiltersFlow.value)
        // A missing or false entry becomes true, and true becomes false. For example, tapping
        // grade_3 twice selects it and then clears it.
        filters[filter] = filters[filter] != true
        gradeFiltersFlow.value = filters
        // The list holds the selected keys. Its order follows HashMap iteration, not the order of
        // gradeFilters. With only grade_3 selected, the store receives a one-item list; after
        // clearing it, an empty list.
        val list = filters.filter { filters[it.key] == true }.map { it.key }
        widgetsStore.filterGrade(list)
    }

    fun filterSubject(filter: Filter) {
        val filters = HashMap(subjectFiltersFlow.value)
        filters[filter] = filters[filter] != true
        subjectFiltersFlow.value = filters
        val list = filters.filter { filters[it.key] == true }.map { it.key }
        widgetsStore.filterSubject(list)
    }

    fun filterAllGrades() {
        val filters = HashMap(gradeFiltersFlow.value)
        // Each entry from gradeFilters is reset to false, so for those keys the list sent to the
        // store is empty.
        gradeFilters.map { filters[it] = false }
        gradeFiltersFlow.value = filters
        val list = filters.filter { filters[it.key] == true }.map { it.key }
        widgetsStore.filterGrade(list)
    }

    fun filterAllSubjects() {
        val filters = HashMap(subjectFiltersFlow.value)
        // Each entry from subjectFilters is reset to false, so for those keys the subject list
        // sent to the store is empty.
        subjectFilters.map { filters[it] = false }
        subjectFiltersFlow.value = filters
        val list = filters.filter { filters[it.key] == true }.map { it.key }
        widgetsStore.filterSubject(list)
    }

    suspend fun installWidget(widget: WidgetOnlineModel): WidgetManifest? {
        // Returns null without installing when the store has no latest version. first() waits for
        // the capabilities flow to emit once and takes that value.
        val version = widgetsStore.retrieveLatestWidgetVersion(widget) ?: return null
        val capabilities = capabilitiesFlow.first()
        return widgetsStore.installWidget(widget.packageName, version, capabilities)
    }
}
