/*
 * Builds and drives a handwriting-recognition language chooser: a spinner of supported locales, a
 * status line and one action button that installs, cancels or uninstalls the selected locale's
 * model. populateLanguageAdapter builds the spinner entries once, configureHwrLocaleChooser wires
 * the listeners, and updateUIWithLocale redraws the status line and button from a locale plus its
 * status list. Locale changes run as coroutines in a caller-supplied scope and are chained through
 * configureLocaleJob, so each new change first cancels and waits for the previous one. The
 * captured status list and isRevertingLocale are shared between those coroutines, the button
 * handler and the surrounding dialog.
 */
package com.norletor.bindings.magicmarker.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.res.Resources
import android.util.Log
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceGroup

import com.google.common.collect.ImmutableSortedSet
import com.norletor.bindings.R
import com.norletor.bindings.magicmarker.HWRSettings
import com.norletor.bindings.magicmarker.internal.HWRServiceDefaultLocale
import com.norletor.commonframework.handwritingrecognition.HWRLocale
import com.norletor.commonframework.handwritingrecognition.InstallationStatus
import com.norletor.commonframework.handwritingrecognition.LocaleStatus

import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class LocaleManager(private var context: Context) {
    /**
     * Built on the first populateLanguageAdapter call and reused afterwards, so the spinner item
     * layout passed on later calls has no effect.
     */
    private var languageAdapter: ArrayAdapter<ModelLanguageContainer>? = null
    /**
     * Display name and locale id pairs, sorted by display name; null until the adapter is first
     * built, so updateUIWithLocale skips spinner syncing before then.
     */
    private var languageList: MutableList<LanguageInfoContainer>? = null
    /**
     * Read in parallel with supportedLocales: the tag at index i names the display text and the
     * entry at the same index is the locale id stored for it.
     */
    private val supportedLanguageTags: Array<String> =
        context.resources.getStringArray(R.array.supported_language_tags)
    private val supportedLocales: Array<String> =
        context.resources.getStringArray(R.array.supported_locales)
    /**
     * Index in the sorted languageList of the entry whose id equals HWRServiceDefaultLocale.name,
     * or -1 if none matches.
     */
    private var defaultLocalePosition: Int = -1

    /**
     * Most recent locale-change coroutine; each new change captures it, replaces it, then cancels
     * and joins the old one, and the cancel button cancels it.
     */
    internal var configureLocaleJob: Job? = null
    /**
     * True while a cancel-and-join of configureLocaleJob is in progress; the dialog from
     * configureHwrLocale stays open while it is set.
     */
    internal var isRevertingLocale = false

    /**
     * Returns the cached adapter when languageList already exists, so entries are generated only
     * once per LocaleManager.
     */
    private fun populateLanguageAdapter(
        activity: Activity,
        spinnerResourceId: Int,
    ): ArrayAdapter<ModelLanguageContainer> {
        if (languageList == null) {
            // Generate language names that describe the corresponding locales
            languageList = ArrayList()
            var i = 0
            // supportedLocales must have at least as many entries as supportedLanguageTags, or
            // indexing with i++ throws.
            for (supportedLanguageTag in supportedLanguageTags) {
                val supportedLocale = Locale.forLanguageTag(supportedLanguageTag)
                // For a tag such as "fr-CA" under an English default locale this gives "French
                // (Canada)"; a tag without a region yields an empty country, e.g. "French ()".
                val name =
                    supportedLocale.displayLanguage.capitalize(Locale.getDefault()) + " (" +
                            supportedLocale.displayCountry.capitalize(Locale.getDefault()) + ")"

                languageList?.add(
                    LanguageInfoContainer(name, supportedLocales[i++])
                )
            }

            // Sort language names alphabetically
            languageList?.sortWith(fun(container1, container2): Int {
                // Plain String comparison, so ordering is case-sensitive and not locale-aware.
                return container1.displayedValue.compareTo(container2.displayedValue)
            })

            // Create and populate language entry list
            languageAdapter = ArrayAdapter(activity.applicationContext, spinnerResourceId)
            // The adapter receives the entries in ModelLanguageContainer's natural order, and
            // duplicates under that ordering collapse into one entry.
            val builder = ImmutableSortedSet.naturalOrder<ModelLanguageContainer>()
            var position = 0
            // position counts entries of the sorted languageList, not adapter rows.
            languageList?.forEach { (languageName, languageId) ->
                builder.add(ModelLanguageContainer.createModelContainer(languageName, languageId))
                if (languageId == HWRServiceDefaultLocale.name) {
                    defaultLocalePosition = position
                }
                position++
            }
            languageAdapter?.addAll(builder.build())
            languageAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

        // Non-null here because the block above assigns it whenever languageList was null.
        return languageAdapter!!
    }

    /**
     * Must run on the main thread since it touches views; callers from coroutines go through
     * runOnUiThread.
     */
    internal fun updateUIWithLocale(
        resources: Resources,
        rootView: View,
        locale: HWRLocale,
        status: List<LocaleStatus>,
    )
    {
        // Locale chooser related UI elements.
        val languageSpinner = rootView.findViewById<Spinner>(R.id.languages_spinner)
        // make sure the selected item is really locale
        languageList?.let { languages ->
            val position = languages.indexOfFirst {
                // Case-insensitive match of the stored locale id against the HWRLocale name; the
                // resulting index is used directly as the spinner position.
                it.languageId.equals(locale.name, true)
            }
            // Skipping the call when the spinner already shows this position avoids re-selecting
            // the same row.
            if (position != -1 && position != languageSpinner.selectedItemPosition) {
                languageSpinner.setSelection(position)
            }
        }

        val downloadTextView = rootView.findViewById<TextView>(R.id.download_status)
        val downloadAndLocaleActionButton = rootView.findViewById<Button>(R.id.download_action_button)
        // For non-default locales the view only changes when the status list has an entry for this
        // locale; without one, the previous text and button state stay as they were.
        if(locale != HWRServiceDefaultLocale) {
            status.firstOrNull { it.locale == locale.name }?.let { localeStatus ->
                when (localeStatus.installationStatus) {
                    // Queued and installing are shown the same way: downloading text with a cancel
                    // button.
                    InstallationStatus.QUEUED,
                    InstallationStatus.INSTALLING -> {
                        downloadTextView.text = resources.getText(R.string.download_status_downloading)
                        downloadAndLocaleActionButton.text = resources.getText(R.string.cancel_button)
                        downloadAndLocaleActionButton.visibility = VISIBLE
                    }
                    InstallationStatus.INSTALLED -> {
                        downloadTextView.text = resources.getText(R.string.download_status_installed)
                        downloadAndLocaleActionButton.text = resources.getText(R.string.locale_uninstall)
                        downloadAndLocaleActionButton.visibility = VISIBLE
                    }
                    InstallationStatus.UNINSTALLED -> {
                        downloadTextView.text = resources.getText(R.string.download_status_not_installed)
                        downloadAndLocaleActionButton.text = resources.getText(R.string.locale_install)
                        downloadAndLocaleActionButton.visibility = VISIBLE
                    }
                    else -> {}
                }
            }
        }
        else {
            // Handling the default locale
            downloadTextView.text = resources.getText(R.string.download_status_installed)
            // INVISIBLE keeps the button's layout space, so the dialog does not resize when
            // switching to and from the default locale.
            downloadAndLocaleActionButton.visibility = INVISIBLE
        }
    }

    /**
     * Shows a one-button alert with the given message resource; the button only dismisses it.
     */
    internal fun showErrorDialog(activity: Activity, errorMsgId: Int) {
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setMessage(errorMsgId)
        alertDialogBuilder.setPositiveButton(
            R.string.ok_button
        ) { dialog, _ -> dialog.dismiss() }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Called from a locale-change job that noticed its own cancellation after setCurrentLocale;
     * removes the new locale's resources, then restores the previous one.
     */
    internal suspend fun revertLocaleToPrevious(
        chooser: View,
        activity: Activity,
        settings: HWRSettings,
        prevLocale: HWRLocale,
        newLocale: HWRLocale,
    ) {
        // Revert to the old locale
        settings.uninstallLocaleResources(newLocale)

        // If the settings is not valid, use the default locale.
        try {
            // If the previous locale cannot be set, the default locale is used so that some locale
            // stays current.
            settings.setCurrentLocale(prevLocale)
        } catch (e: Exception) {
            settings.setCurrentLocale(HWRServiceDefaultLocale)
        }

        // Fetch the current locale
        val locale = settings.getCurrentLocale()

        // Get the new status of installed locales
        val status = settings.getInstalledLocales()
        // Update UI on the main thread
        activity.runOnUiThread {
            // Update chooser UI once status has been determined for the current locale.
            val resource = activity.resources
            updateUIWithLocale(resource, chooser, locale, status)
        }

    }

    /**
     * Binds the adapter, shows the current locale's state, then installs the spinner and button
     * listeners; listeners are only attached after the first status fetch completes.
     */
    fun configureHwrLocaleChooser(
        chooser: View,
        activity: Activity,
        settings: HWRSettings,
        scope: CoroutineScope,
        useWhiteText: Boolean,
    ) {
        // Locale related UI elements.
        val lwr = chooser.findViewById<View>(R.id.languages_spinner) // Language UI
        val languageSpinner = lwr as Spinner
        val downloadAndLocaleActionButton = chooser.findViewById<Button>(R.id.download_action_button)
        // White text uses the app's own spinner item layout, otherwise the platform default.
        val adapter = populateLanguageAdapter(
            activity,
            if (useWhiteText)
                R.layout.hwr_locale_spinner_item
            else
                android.R.layout.simple_spinner_item,
        )
        languageSpinner.adapter = adapter //Binding Locale to layout(Spinner)

        // Launch a coroutine to avoid blocking the UI thread
        scope.launch {

            // Fetch current locale prior to downloading any new locales
            val locale = settings.getCurrentLocale()

            Log.d("MMRecognitionEngine", "Current locale is ${locale.name}")

            // Get the new status of installed locales
            var status = settings.getInstalledLocales()

            // Update UI on the main thread
            activity.runOnUiThread {
                // Update chooser UI once status has been determined for the current locale.
                val resource = activity.resources
                updateUIWithLocale(resource, chooser, locale, status)

                // Set inside the UI update so it is attached after the spinner selection has been
                // synced to the current locale.
                languageSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View,
                        position: Int,
                        id: Long,
                    ) {

                        val languageContainer =
                            parent.adapter.getItem(position) as ModelLanguageContainer
                        // Entries without a tag, or whose tag matches no HWRLocale name ignoring
                        // case, are ignored.
                        languageContainer.languageTag?.let {
                            val languageTag = it
                            Log.i("MMRecognitionEngine", "Selected language: $languageTag")

                            val newLocale = HWRLocale.values().firstOrNull { locale ->
                                locale.name.equals(languageTag, true)
                            }

                            newLocale?.let {
                                // Captured before configureLocaleJob is replaced so the new job
                                // can cancel and wait for the old one, which keeps locale changes
                                // from overlapping.
                                val cancelPreviousChangeLocaleJob = configureLocaleJob
                                configureLocaleJob = scope.launch {
                                    // cancelAndJoin suspends until the earlier job has fully
                                    // finished, including any revert it runs.
                                    cancelPreviousChangeLocaleJob?.cancelAndJoin()
                                    // Fetch current locale prior to downloading any new locales
                                    val prevLocale = settings.getCurrentLocale()
                                    val localeChangeData = LocaleChangeData(prevLocale, newLocale)
                                    // Any exception from setting the locale or fetching statuses
                                    // restores the previous locale and shows the network error
                                    // dialog.
                                    try {
                                        settings.setCurrentLocale(newLocale)

                                        // check if the job was cancelled.
                                        if(!isActive) {
                                            revertLocaleToPrevious(
                                                chooser = chooser,
                                                activity = activity,
                                                settings = settings,
                                                prevLocale = localeChangeData.prevLocale,
                                                newLocale = localeChangeData.newLocale,
                                            )
                                            return@launch
                                        }

                                        // Read back from settings so the UI shows the locale that
                                        // actually took effect.
                                        val currentLocale = settings.getCurrentLocale()

                                        // Get the new status of installed locales
                                        status = settings.getInstalledLocales()

                                        // Update UI on the main thread
                                        activity.runOnUiThread {
                                            // Update chooser UI once status has been determined for the current locale.
                                            val resource = activity.resources
                                            updateUIWithLocale(resource, chooser, currentLocale, status)
                                        }
                                    } catch (e: Exception) {
                                        // Revert to the old locale
                                        settings.setCurrentLocale(localeChangeData.prevLocale)

                                        // Notify user about the failure to change the locale.
                                        activity.runOnUiThread {
                                            // Uses the last stored status list, since the fetch in
                                            // the try block may not have completed.
                                            updateUIWithLocale(
                                                resources = activity.resources,
                                                rootView = chooser,
                                                locale = localeChangeData.prevLocale,
                                                status = status,
                                            )
                                            showErrorDialog(activity, R.string.check_your_network)
                                        }
                                    }
                                }
                                // These run synchronously on the main thread right after
                                // launching, so the downloading state shows before the job makes
                                // progress; the job's own UI update later replaces it.
                                val downloadTextView = chooser.findViewById<TextView>(R.id.download_status)
                                downloadTextView.text = activity.resources.getText(
                                    R.string.download_status_downloading)
                                downloadAndLocaleActionButton.text = activity.resources.getText(R.string.cancel_button)
                                downloadAndLocaleActionButton.visibility = VISIBLE
                            }
                        }
                    }

                    // Only logs; the current locale and the views are left unchanged.
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                        Log.i("MMRecognitionEngine", "No language selected")

                    }

                }
                //download button listener
                downloadAndLocaleActionButton.setOnClickListener {
                    // Acts on the row currently shown in the spinner, looked up in the adapter by
                    // that position.
                    val languageContainer =
                        adapter.getItem(languageSpinner.selectedItemPosition) as ModelLanguageContainer
                    languageContainer.languageTag?.let {
                        val languageTag = it

                        val newLocale = HWRLocale.values().firstOrNull { locale ->
                            locale.name.equals(languageTag, true)
                        }
                        newLocale?.let {
                            //For the default locale we return here.
                            if (newLocale == HWRServiceDefaultLocale) {
                                // The default locale has no install, cancel or uninstall action;
                                // the button is hidden for it anyway.
                                return@setOnClickListener
                            }

                            //check if locale already exists or not
                            val localeStatusFound = status.firstOrNull { localeStatus ->
                                localeStatus.locale == newLocale.name
                            }
                            localeStatusFound?.let { localeStatus ->
                                when (localeStatus.installationStatus) {
                                    InstallationStatus.QUEUED,
                                    InstallationStatus.INSTALLING -> {
                                        // Cancels the running change and waits for it;
                                        // isRevertingLocale covers that wait. With no job stored,
                                        // the click does nothing.
                                        configureLocaleJob?.let {
                                            isRevertingLocale = true
                                            scope.launch {
                                                it.cancelAndJoin()
                                                isRevertingLocale = false
                                            }
                                        } ?: return@setOnClickListener
                                    }

                                    InstallationStatus.INSTALLED -> {
                                        // uninstall current Checked Locale
                                        scope.launch {
                                            // Removes the selected locale's model, then refreshes
                                            // the current locale and status list so the button
                                            // switches to install.
                                            settings.uninstallLocaleResources(newLocale)
                                            val locale = settings.getCurrentLocale()

                                            // Get the new status of installed locales
                                            status = settings.getInstalledLocales()

                                            // Update UI on the main thread
                                            activity.runOnUiThread {
                                                updateUIWithLocale(
                                                    resources = activity.resources,
                                                    rootView = chooser,
                                                    locale = locale,
                                                    status = status,
                                                )
                                            }
                                        }
                                    }

                                    // Shows the downloading state at once, then runs the same
                                    // chained locale-change job as a spinner selection.
                                    InstallationStatus.UNINSTALLED -> {
                                        //download locale

                                        val downloadTextView = chooser.findViewById<TextView>(R.id.download_status)
                                        downloadTextView.text = activity.resources.getText(
                                            R.string.download_status_downloading)
                                        downloadAndLocaleActionButton.text =
                                            activity.resources.getText(R.string.cancel_button)
                                        downloadAndLocaleActionButton.visibility = VISIBLE

                                        val cancelPreviousChangeLocaleJob = configureLocaleJob
                                        // Same sequence as the spinner path: cancel and join the
                                        // previous job, record the previous locale, set the new
                                        // one, and revert if cancelled or on failure.
                                        configureLocaleJob = scope.launch {
                                            cancelPreviousChangeLocaleJob?.cancelAndJoin()
                                            val prevLocale = settings.getCurrentLocale()
                                            val localeChangeData = LocaleChangeData(prevLocale, newLocale)
                                            try {
                                                settings.setCurrentLocale(newLocale)

                                                // Cancellation during setCurrentLocale is detected
                                                // here and triggers revertLocaleToPrevious, which
                                                // also uninstalls the new locale's resources.
                                                if (!isActive) {
                                                    revertLocaleToPrevious(
                                                        chooser = chooser,
                                                        activity = activity,
                                                        settings = settings,
                                                        prevLocale = localeChangeData.prevLocale,
                                                        newLocale = localeChangeData.newLocale,
                                                    )
                                                    return@launch
                                                }

                                                val currentLocale = settings.getCurrentLocale()

                                                // Get the new status of installed locales
                                                status = settings.getInstalledLocales()

                                                // Update UI on the main thread
                                                activity.runOnUiThread {
                                                    // Update chooser UI once status has been determined for the current locale.
                                                    val resource = activity.resources
                                                    updateUIWithLocale(
                                                        resources = resource,
                                                        rootView = chooser,
                                                        locale = currentLocale,
                                                        status = status,
                                                    )
                                                }
                                            } catch (e: Exception) {
                                                // Revert to the old locale
                                                settings.setCurrentLocale(localeChangeData.prevLocale)

                                                // Notify user about the failure to change the locale.
                                                activity.runOnUiThread {
                                                    // The previous locale is shown with the last known
                                                    // status list, followed by the network error dialog.
                                                    updateUIWithLocale(
                                                        resources = activity.resources,
                                                        rootView = chooser,
                                                        locale = localeChangeData.prevLocale,
                                                        status = status,
                                                    )
                                                    showErrorDialog(activity, R.string.check_your_network)
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a dialog preference whose dialog inflates the same chooser layout used by
     * configureHwrLocale.
     */
    fun addHwrPreference(preferenceGroup: PreferenceGroup) {
        val context = preferenceGroup.context
        val hwrPreference = LocaleDialogPreference(
            context = context,
        )
        hwrPreference.setDialogLayoutResource(R.layout.hwr_locale_chooser)
        preferenceGroup.addPreference(hwrPreference)
    }

    /**
     * Opens the chooser as a dialog fragment, passing this LocaleManager so the fragment can reuse
     * its state; does nothing when the fragment has no fragment manager.
     */
    fun showHwrPreferenceDialog(
        activity: Activity,
        settings: HWRSettings,
        hwrScope: CoroutineScope,
        preference: Preference,
        fragment: Fragment,
        useWhiteText: Boolean,
    ) {
        val fm = fragment.fragmentManager
        fm?.let { fragmentManager ->
            val dialogFragment = DialogPrefFragCompat.Factory.newInstance(
                key = preference.key,
                activity = activity,
                settings = settings,
                hwrScope = hwrScope,
                localeManager = this,
                useWhiteFont = useWhiteText,
            )
            // Request code 0; the dialog fragment reports back to the given fragment as its
            // target.
            dialogFragment.setTargetFragment(fragment, 0)
            dialogFragment.show(fragmentManager, null)
        }
    }

    /**
     * Shows the chooser in a plain AlertDialog instead of a preference dialog.
     */
    fun configureHwrLocale(
        activity: Activity,
        settings: HWRSettings,
        hwrScope: CoroutineScope,
        useWhiteText: Boolean,
    ) {
        val layoutInflater = activity.layoutInflater
        val view = layoutInflater.inflate(R.layout.hwr_locale_chooser, null)
        // Wired before the dialog is shown, so listeners and the first status fetch are already
        // set up when it appears.
        configureHwrLocaleChooser(view, activity, settings, hwrScope, useWhiteText)
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setView(view)
        // A null listener still creates the button; its real click handler is set after show(),
        // because getButton returns the button only once the dialog is shown.
        alertDialogBuilder.setPositiveButton(R.string.ok_button, null)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
        // Replacing the listener after show() stops the automatic dismiss on click, so the dialog
        // can refuse to close while a cancel is in progress.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // Keep the dialog open while the locale is being reverted.
            if (!isRevertingLocale)
                alertDialog.dismiss()
        }
    }
}
