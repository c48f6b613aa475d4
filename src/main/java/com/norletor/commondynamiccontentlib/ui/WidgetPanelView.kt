/*
 * Hosts the widget drawer: tab buttons switch between the user's local templates in a four-column
 * grid and an online catalogue with search and grade and subject filters, with sign-in and network
 * error panels beside them. Each attach to a window creates a fresh main-thread scope and a
 * WidgetPanelViewModel over it. It then wires the lists, listeners and filter rows, and collects
 * the view model's flows to drive visibility, labels and adapter data. Detaching cancels that
 * scope and drops the view model, so every listener guards its view model call with a null-safe
 * call. Template clicks go out through onWidgetTemplateClick, and online installs go through the
 * view model first, with failures reported through onWidgetInstallError.
 */
package com.norletor.commondynamiccontentlib.ui

import android.accounts.AuthenticatorException
import android.accounts.NetworkErrorException
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norletor.commondynamiccontentlib.R
import com.norletor.commondynamiccontentlib.SearchStatus
import com.norletor.commondynamiccontentlib.WidgetsStore
import com.norletor.commondynamiccontentlib.WidgetsUser
import com.norletor.commondynamiccontentlib.models.Filter
import com.norletor.commondynamiccontentlib.models.WidgetOnlineModel
import com.norletor.commondynamiccontentlib.models.WidgetPanelInstallError
import com.norletor.commondynamiccontentlib.utils.NetworkStatus
import com.norletor.commondynamiccontentlib.utils.startSignIn
import com.norletor.commondynamiccontentlib.utils.startWifiSettings
import com.norletor.commondynamiccontentlib.viewmodels.EPanelInteractionMode
import com.norletor.commondynamiccontentlib.viewmodels.WidgetPanelViewModel
import com.norletor.commondynamiccontentshared.models.WidgetCapability
import com.norletor.commondynamiccontentshared.models.WidgetTemplate
import com.norletor.commonframework.beta.BetaFeatureHelper
import com.norletor.smartid.client.SmartIdUserClient
import java.net.UnknownHostException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

private const val TAG = "WidgetPanelView"
private const val FEATURE_STORE_WIDGET = "cs_store_widgets"

/**
 * Displays the online view, local library panel,
 * search bar, filters and sign-in for the drawer widget functionality.
 */
@ExperimentalCoroutinesApi
public class WidgetPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * Non-null only between attach and detach. Every flow collector and install coroutine runs in
     * it and stops when it is cancelled.
     */
    private var scope: CoroutineScope? = null
    /**
     * Set by the host. The online list also checks it, and installs nothing when it is null.
     */
    public var onWidgetTemplateClick: ((WidgetTemplate) -> Unit)? = null
    /**
     * Created once with the view and kept across attach cycles, so capabilities set before attach
     * or while detached reach the next WidgetsStore and view model.
     */
    private val capabilitiesFlow: MutableStateFlow<List<WidgetCapability>> =
        MutableStateFlow(emptyList())

    /**
     * Both adapters are created once with the view and reused on every attach, so the lists keep
     * the same adapter instances and their data.
     */
    private val widgetsUserListAdapter: WidgetListAdapter = WidgetListAdapter()

    /**
     * Invoked when installing an online widget fails.
     */
    public var onWidgetInstallError: ((WidgetPanelInstallError, String?) -> Unit)? = null

    private val widgetsOnlineListAdapter: WidgetsOnlineListAdapter =
        WidgetsOnlineListAdapter(context)

    /**
     * Maps each registered filter to the checkbox in its row, so the filter flows can check and
     * uncheck it. Once filled, it also marks the filter rows as already built.
     */
    private val allFiltersCheckboxViews = HashMap<Filter, CheckBox>()

    init {
        // The layout is inflated once, at construction. Attaching only wires up the views it
        // already holds.
        View.inflate(context, R.layout.widget_panel_view, this)
    }

    private var viewModel: WidgetPanelViewModel? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // A new scope is needed on each attach, because detaching cancels the previous one and a
        // cancelled scope cannot launch again.
        scope = MainScope()

        val widgetsUser = WidgetsUser(context, scope!!)
        val widgetsStore = WidgetsStore(context, scope!!, capabilitiesFlow)

        // Guest check for the view model, backed by the SmartID client
        val smartIdUserClient = object : WidgetPanelViewModel.SmartIdUserClient {
            // Answers the view model's guest check from the SmartID client each time it is asked,
            // using this view's context.
            override fun isGuestUser(): Boolean = SmartIdUserClient.IsGuestUser(context)
        }

        // The same feature flag decides again in initOnlineView whether the online button
        // container is shown.
        val enableOnlineList = BetaFeatureHelper.isFeatureEnabled(context, "cs_store_widgets")

        viewModel = WidgetPanelViewModel(
            scope!!,
            widgetsUser,
            widgetsStore,
            capabilitiesFlow,
            smartIdUserClient,
            enableOnlineList,
            startSignIn = { context.startSignIn() },
            networkStatus = NetworkStatus.getInstance(context)
        )

        // Setup the grid
        val nGrids = resources
        // Converts 5.5 dp to pixels, rounded to the nearest pixel by adding 0.5 before truncating.
        // At density 2.0, 11 + 0.5 = 11.5 truncates to 11 px; at density 3.0, 16.5 + 0.5 gives 17
        // px.
        val columnItemSpacing = (5.5 * nGrids.displayMetrics.density + 0.5f).toInt()
        with(findViewById<RecyclerView>(R.id.userWidgetsListView)) {
            adapter = widgetsUserListAdapter
            val numCols = 4
            layoutManager = GridLayoutManager(context, numCols)
            setHasFixedSize(true)
            // The decoration and the touch listener stay on the RecyclerView after detach. Adding
            // them only while no decoration exists keeps a second attach from stacking them.
            if (itemDecorationCount == 0) {
                addItemDecoration(
                    RightColumnItemSpacingItemDecoration(
                        numCols, columnItemSpacing
                    )
                )
                addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                        // Keep the parent from intercepting the list's scroll gestures
                        parent.requestDisallowInterceptTouchEvent(true)
                        // Returning false lets the list keep handling the gesture itself, after
                        // the parent has been told not to intercept.
                        return false
                    }
                })
            }
        }
        // initOnlineView must run after the view model is built, because filter rows are
        // registered only when one exists. observeViewModel then starts collecting in the new
        // scope.
        initOnlineView()
        setUIListeners()
        observeViewModel()
    }

    private fun initOnlineView() {
        val isOnlineModuleEnabled = BetaFeatureHelper.isFeatureEnabled(context, "cs_store_widgets")

        if (!isOnlineModuleEnabled) {
            Log.d(TAG, "Online view disabled")
            // With the flag off, only the button container is hidden; the online list and the
            // filter rows are left unwired.
            findViewById<ConstraintLayout>(R.id.buttonsPanelContainer).visibility = GONE
        } else {
            findViewById<ConstraintLayout>(R.id.buttonsPanelContainer).visibility = VISIBLE

            with(findViewById<RecyclerView>(R.id.onlineWidgetsListView)) {
                // The listener is added on the first attach only; the adapter is still unset then.
                if (adapter == null) {
                    addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                            // Keep the parent from intercepting the list's scroll gestures
                            parent.requestDisallowInterceptTouchEvent(true)
                            return false
                        }
                    })
                }
                // The adapter and layout manager are set again on every attach; the adapter is
                // still the instance created with the view.
                adapter = widgetsOnlineListAdapter
                layoutManager = LinearLayoutManager(context)
                setHasFixedSize(true)
            }

            // Filters are added once, only when the online module is enabled and the view model
            // exists.
            viewModel?.takeIf { allFiltersCheckboxViews.isEmpty() }?.let {
                // Each filter row is inflated only once. Later attaches find the checkbox map
                // already filled and skip this block.
                registerFilters(
                    filters = it.gradeFilters,
                    listView = findViewById(R.id.all_grades_filters_list),
                    onFilterClick = { filter -> viewModel?.filterGrade(filter) }
                )
                registerFilters(
                    filters = it.subjectFilters,
                    listView = findViewById(R.id.all_subjects_filters_list),
                    onFilterClick = { filter -> viewModel?.filterSubject(filter) }
                )
            }
        }
    }

    private fun registerFilters(
        filters: List<Filter>,
        listView: ViewGroup,
        onFilterClick: (Filter) -> Unit
    ) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        filters.forEach { filter ->
            val filterName = context.getString(filter.resId)
            // Inflated without a parent, so addView gives the row the list's default layout params
            // rather than the ones declared on the layout's root.
            val itemView = inflater.inflate(R.layout.filter_item_view, null)
            itemView.findViewById<TextView>(R.id.label_filter).apply {
                text = filterName
            }
            listView.addView(itemView)
            itemView.setOnClickListener {
                onFilterClick(filter)
            }
            // The whole row takes the click. Its checkbox is only stored here, and observeFilters
            // later checks or unchecks it from the filter flow state.
            allFiltersCheckboxViews[filter] = itemView.findViewById(R.id.checkbox_filter)
        }
    }

    override fun onDetachedFromWindow() {
        // Cancelling stops every flow collector and any install still running. Clearing viewModel
        // turns later clicks into no-ops until the next attach.
        scope?.cancel()
        scope = null
        viewModel = null
        super.onDetachedFromWindow()
    }

    /**
     * Set the capabilities for the current hosting experience.
     *
     * @param capabilities The list of capabilities
     */
    public fun setCapabilities(capabilities: List<WidgetCapability>) {
        // Takes effect through the shared flow that WidgetsStore and the view model were given,
        // and also works while the view is detached.
        capabilitiesFlow.value = capabilities
    }

    private fun setUIListeners() {
        findViewById<Button>(R.id.localAccountWidgetButton).setOnClickListener {
            viewModel?.handleUserWidgets()
        }

        findViewById<Button>(R.id.allOnlineWidgetsButton).setOnClickListener {
            viewModel?.handleAllOnlineWidgets()
        }

        // Focus is cleared first so an open rename field loses it. While the grid is in editing
        // mode, cell clicks are not forwarded to the host.
        widgetsUserListAdapter.setOnItemClick { widgetTemplate ->
            clearFocus()

            if (!widgetsUserListAdapter.isEditing) {
                onWidgetTemplateClick?.invoke(widgetTemplate)
            }
        }
        // Passes on the callback that sets the cell's editing flag, so the view model decides when
        // that cell shows its progress bar.
        widgetsUserListAdapter.setOnItemDeleteClicked { templateId, onEditing ->
            viewModel?.deleteTemplate(templateId, onEditing)
        }

        widgetsUserListAdapter.setOnItemEdited { widgetTemplate, newName ->
            viewModel?.updateTemplate(widgetTemplate, newName)
        }

        // Install the online widget, then hand its template to the click callback
        widgetsOnlineListAdapter.onItemClick = { widget ->
            onWidgetTemplateClick?.let { callback ->
                scope?.launch(exceptionInstallHandler) {
                    // Runs only when a template click callback was set at the time of the click.
                    // Exceptions thrown here go to exceptionInstallHandler, while a null manifest
                    // is reported as an unknown error with the try-later message.
                    val manifest = viewModel?.installWidget(widget)
                    if (manifest == null) {
                        onWidgetInstallError?.invoke(
                            WidgetPanelInstallError.UNKNOWN_ERROR,
                            resources.getString(R.string.error_try_later)
                        )
                        return@launch
                    }
                    // Name, package and capabilities come from the online model, and version and
                    // size come from the installed manifest. The id is a fixed string and the JSON
                    // argument is an empty object.
                    callback.invoke(
                        WidgetTemplate(
                            "invalid_template_id",
                            widget.name,
                            widget.packageName,
                            manifest.widgetVersion,
                            "{}",
                            null,
                            manifest.size,
                            widget.capabilities
                        )
                    )
                }
            }
        }

        findViewById<Button>(R.id.signInButton).setOnClickListener {
            viewModel?.handleGoToSignin()
        }

        findViewById<AppCompatButton>(R.id.editListButton).setOnClickListener {
            viewModel?.handleEditListClicked()
        }

        findViewById<ImageButton>(R.id.buttonSearchOnline).setOnClickListener {
            // The search button and the Enter key both send the current text of the box.
            viewModel?.searchOnline(findViewById<EditText>(R.id.search_filter).text.toString())
        }

        findViewById<ConstraintLayout>(R.id.allGradesFilter).setOnClickListener {
            viewModel?.filterAllGrades()
        }

        findViewById<ConstraintLayout>(R.id.allSubjectsFilter).setOnClickListener {
            viewModel?.filterAllSubjects()
        }

        // Updates on search text change
        findViewById<EditText>(R.id.search_filter).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The clear button is visible only while the search box holds text.
                findViewById<ImageButton>(R.id.buttonClear).visibility =
                    if (findViewById<EditText>(R.id.search_filter).text.isEmpty()) {
                        GONE
                    } else {
                        VISIBLE
                    }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Search after pressing enter
        findViewById<EditText>(R.id.search_filter).setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                // Only the release of Enter triggers a search, and it is consumed there. Every
                // other key event returns false and passes through to the field.
                viewModel?.searchOnline(findViewById<EditText>(R.id.search_filter).text.toString())
                true
            } else {
                false
            }
        }

        // Clear the search text box
        findViewById<ImageButton>(R.id.buttonClear).setOnClickListener {
            // Clearing the box fires the text watcher, which hides the clear button, and then an
            // empty query is sent to the view model.
            findViewById<EditText>(R.id.search_filter).text.clear()
            viewModel?.searchOnline("")
        }

        findViewById<ConstraintLayout>(R.id.button_grades_drop_down_toggle).setOnClickListener {
            viewModel?.toggleGradesFilterList()
        }

        findViewById<ConstraintLayout>(R.id.button_subjects_drop_down_toggle).setOnClickListener {
            viewModel?.toggleSubjectsFilterList()
        }

        findViewById<Button>(R.id.bt_fix_error).setOnClickListener {
            // The error panel's button opens the system Wi-Fi settings.
            context.startWifiSettings()
        }
    }

    /**
     * Passed to each install launch as its exception handler. It runs on any uncaught failure of
     * that coroutine and maps it to an install error kind and a message.
     */
    private val exceptionInstallHandler = object : AbstractCoroutineContextElement(
        CoroutineExceptionHandler
    ),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            when (exception) {
                is NetworkErrorException,
                is UnknownHostException,
                is AuthenticatorException -> {
                    // Network, unknown-host and authenticator failures all count as network errors
                    // and get the internet-connection message.
                    Log.e(TAG, "Cannot install the widget. Network exception", exception)
                    onWidgetInstallError?.invoke(
                        WidgetPanelInstallError.NETWORK_ERROR,
                        resources.getString(R.string.need_internet_connection)
                    )
                }
                else -> {
                    Log.e(TAG, "Cannot install the widget", exception)
                    onWidgetInstallError?.invoke(
                        WidgetPanelInstallError.UNKNOWN_ERROR,
                        resources.getString(R.string.error_try_later)
                    )
                }
            }
        }
    }

    private fun observeViewModel() {
        viewModel?.let { vm ->
            scope?.let { scope ->
                vm.widgets
                    .onEach {
                        updateWidgetsList(it)
                    }
                    .launchIn(scope)

                // The online list updates whenever either the results or the connection status
                // changes. While offline, the list and both empty-state labels are hidden instead
                // of being filled.
                combine(
                    vm.widgetsStore.filteredResults,
                    vm.onlineWidgetListStatus
                ) { filtered, onlineStatus ->
                    if (onlineStatus) {
                        updateWidgetsOnlineList(filtered)
                    } else {
                        findViewById<RecyclerView>(R.id.onlineWidgetsListView).visibility = GONE
                        findViewById<TextView>(R.id.noResultsFound).visibility = GONE
                        findViewById<TextView>(R.id.nothingHere).visibility = GONE
                    }
                }.launchIn(scope)

                vm.interactionMode
                    .onEach {
                        updateInteractionMode(it)
                    }.launchIn(scope)

                vm.widgetListEditMode
                    .onEach {
                        updateWidgetListEditMode(it)
                    }.launchIn(scope)

                observeFilters(
                    filtersFlow = vm.gradeFiltersFlow,
                    labelFilter = findViewById(R.id.label_grade_filter),
                    allFiltersResId = R.string.all_grades,
                    checkboxAllFilters = findViewById(R.id.checkboxAllGradesFilter)
                )

                observeFilters(
                    filtersFlow = vm.subjectFiltersFlow,
                    labelFilter = findViewById(R.id.label_subject_filter),
                    allFiltersResId = R.string.all_subjects,
                    checkboxAllFilters = findViewById(R.id.checkboxAllSubjectsFilter)
                )

                // Opening one list also closes the other through the show functions below,
                // whatever the other flag says.
                vm.isGradesListsOpened
                    .onEach { opened ->
                        if (opened) {
                            showGradesList()
                        } else {
                            hideGradesList()
                        }
                    }.launchIn(scope)

                vm.isSubjectsListsOpened
                    .onEach { opened ->
                        when (opened) {
                            true -> showSubjectsList()
                            false -> hideSubjectsList()
                        }
                    }
                    .launchIn(scope)

                // Collected apart from the combine above, this drives only the error panel from
                // the same status.
                vm.onlineWidgetListStatus
                    .onEach { result ->
                        when (result) {
                            true -> {
                                // Connection is working
                                findViewById<ConstraintLayout>(R.id.errorView).visibility = GONE
                            }

                            false -> {
                                // Connection is lost
                                findViewById<ConstraintLayout>(R.id.errorView).visibility = VISIBLE
                                findViewById<TextView>(R.id.errorOnlineMessage).text =
                                    context.getString(R.string.need_internet_connection)
                            }
                        }
                    }
                    .launchIn(scope)

                vm.widgetsStore.searchStatus
                    .onEach { searchStatus ->
                        when (searchStatus) {
                            // While a search runs on the online tab, the list is emptied and
                            // hidden and the progress panel is shown; if the local panel is
                            // visible, nothing changes. Any other status only hides the progress
                            // panel, which updateWidgetsOnlineList also does when results arrive.
                            SearchStatus.SEARCHING -> {
                                if (vm.isLocalWidgetsPanelVisible()) {
                                    return@onEach
                                }
                                widgetsOnlineListAdapter.setData(emptyList())
                                findViewById<RelativeLayout>(R.id.searchingProgress).visibility =
                                    VISIBLE
                                findViewById<RecyclerView>(R.id.onlineWidgetsListView).visibility =
                                    GONE
                                findViewById<TextView>(R.id.noResultsFound).visibility = GONE
                            }
                            else -> findViewById<RelativeLayout>(R.id.searchingProgress).visibility =
                                GONE
                        }
                    }.launchIn(scope)
            }
        }
    }

    private fun observeFilters(
        filtersFlow: StateFlow<Map<Filter, Boolean>>,
        labelFilter: TextView,
        allFiltersResId: Int,
        checkboxAllFilters: CheckBox
    ) {
        scope?.let { scope ->
            filtersFlow
                .onEach { filters ->
                    val selectedFilters = ArrayList<Filter>()
                    // Filters with no entry in the checkbox map are skipped by the safe call, but
                    // still count toward the label below.
                    filters.forEach {
                        allFiltersCheckboxViews[it.key]?.isChecked = it.value
                        if (it.value) {
                            selectedFilters.add(it.key)
                        }
                    }
                    // The label depends on how many filters are selected: none gives the
                    // all-filters string, one gives that filter's own name, and three gives the
                    // plural count string filled with 3.
                    val filterLabel = when (selectedFilters.size) {
                        0 -> {
                            context.getString(allFiltersResId)
                        }
                        1 -> {
                            context.getString(selectedFilters.first().resId)
                        }
                        else -> {
                            context.resources.getQuantityString(
                                R.plurals.number_selected,
                                selectedFilters.size,
                                selectedFilters.size
                            )
                        }
                    }

                    labelFilter.apply {
                        text = filterLabel
                    }
                    // The all-filters checkbox is checked exactly when nothing is selected.
                    checkboxAllFilters.isChecked = selectedFilters.isEmpty()
                }.launchIn(scope)
        }
    }

    private fun updateWidgetsList(widgets: List<WidgetTemplate>) {
        widgetsUserListAdapter.setData(widgets)
        // The empty-state label shows only when the local panel is visible and there are no
        // templates. It reads the view model with !!, so it is called only from collectors
        // launched after the view model exists.
        findViewById<TextView>(R.id.nothingHere).visibility =
            if (viewModel!!.isLocalWidgetsPanelVisible() && widgets.isEmpty()) VISIBLE else GONE
    }

    private fun updateWidgetsOnlineList(widgets: List<WidgetOnlineModel>) {
        findViewById<RelativeLayout>(R.id.searchingProgress).visibility = GONE
        widgetsOnlineListAdapter.setData(widgets)
        // An empty result hides the list and shows the no-results label; a non-empty result does
        // the reverse.
        if (widgets.isEmpty()) {
            findViewById<RecyclerView>(R.id.onlineWidgetsListView).visibility = GONE
            findViewById<TextView>(R.id.noResultsFound).visibility = VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.onlineWidgetsListView).visibility = VISIBLE
            findViewById<TextView>(R.id.noResultsFound).visibility = GONE
        }
    }

    private fun updateInteractionMode(ePanelInteractionMode: EPanelInteractionMode) {
        // The left tab's caption depends only on whether the mode is a board interaction.
        findViewById<Button>(R.id.localAccountWidgetButton).text =
            if (ePanelInteractionMode.isBoardInteraction) {
                context.getString(R.string.local_widgets_title)
            } else {
                context.getString(R.string.user_widgets_title)
            }

        // The local container's visibility comes from the view model, and the same branch marks
        // the matching tab button as selected.
        findViewById<RelativeLayout>(R.id.widgetsUserViewContainer).visibility =
            if (viewModel!!.isLocalWidgetsPanelVisible()) {
                activateLeftButton()
                VISIBLE
            } else {
                activateRightButton()
                GONE
            }

        // The online and sign-in containers each appear for exactly one mode, so any other mode
        // hides both.
        findViewById<RelativeLayout>(R.id.onlineWidgetsViewContainer).visibility =
            if (ePanelInteractionMode == EPanelInteractionMode.ALL_ONLINE_WIDGETS) {
                VISIBLE
            } else {
                GONE
            }

        findViewById<RelativeLayout>(R.id.signInViewContainer).visibility =
            if (ePanelInteractionMode == EPanelInteractionMode.BOARD_PROMPT_LOGIN) {
                VISIBLE
            } else {
                GONE
            }
    }

    private fun updateWidgetListEditMode(newValue: Boolean) {
        // The adapter rebinds every cell so titles become editable or plain, and the grid border
        // and the button caption switch to match.
        widgetsUserListAdapter.setEditing(newValue)
        if (newValue) {
            findViewById<ConstraintLayout>(R.id.listWidgetsContainer).background =
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.grid_editing_background_border,
                    null
                )
            findViewById<AppCompatButton>(R.id.editListButton).text =
                context.resources.getText(R.string.done_editing)
        } else {
            findViewById<ConstraintLayout>(R.id.listWidgetsContainer).background =
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.grid_background_border,
                    null
                )
            findViewById<AppCompatButton>(R.id.editListButton).text =
                context.resources.getText(R.string.edit_list)
        }
    }

    /**
     * Exactly one of the two tab buttons ends up selected; this one selects the left tab and
     * clears the right.
     */
    private fun activateLeftButton() {
        findViewById<Button>(R.id.localAccountWidgetButton).isSelected = true
        findViewById<Button>(R.id.allOnlineWidgetsButton).isSelected = false
    }

    private fun activateRightButton() {
        findViewById<Button>(R.id.localAccountWidgetButton).isSelected = false
        findViewById<Button>(R.id.allOnlineWidgetsButton).isSelected = true
    }

    private fun hideGradesList() {
        findViewById<LinearLayout>(R.id.all_grades_filters_list).visibility = GONE
        // A collapsed arrow is rotated to 90 degrees and an open one to 270.
        findViewById<RelativeLayout>(R.id.all_grades_down_arrow).rotation = 90F
        findViewById<ConstraintLayout>(R.id.button_grades_drop_down_toggle).isSelected = false
        findViewById<RelativeLayout>(R.id.all_grades_down_arrow).isSelected = false
    }

    private fun showGradesList() {
        findViewById<LinearLayout>(R.id.all_grades_filters_list).visibility = VISIBLE
        findViewById<RelativeLayout>(R.id.all_grades_down_arrow).rotation = 270F
        findViewById<ConstraintLayout>(R.id.button_grades_drop_down_toggle).isSelected = true
        findViewById<RelativeLayout>(R.id.all_grades_down_arrow).isSelected = true
        // Opening one filter list closes the other, so at most one drop-down is open at a time.
        hideSubjectsList()
    }

    private fun hideSubjectsList() {
        findViewById<LinearLayout>(R.id.all_subjects_filters_list).visibility = GONE
        findViewById<RelativeLayout>(R.id.all_subjects_down_arrow).rotation = 90F
        findViewById<ConstraintLayout>(R.id.button_subjects_drop_down_toggle).isSelected = false
        findViewById<RelativeLayout>(R.id.all_subjects_down_arrow).isSelected = false
    }

    private fun showSubjectsList() {
        findViewById<LinearLayout>(R.id.all_subjects_filters_list).visibility = VISIBLE
        findViewById<RelativeLayout>(R.id.all_subjects_down_arrow).rotation = 270F
        findViewById<ConstraintLayout>(R.id.button_subjects_drop_down_toggle).isSelected = true
        findViewById<RelativeLayout>(R.id.all_subjects_down_arrow).isSelected = true
        hideGradesList()
    }
}
