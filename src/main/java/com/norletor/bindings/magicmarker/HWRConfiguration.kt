/*
 * Sets up handwriting recognition on its own single thread, joined to the caller's coroutine
 * scope. A local service and its settings share that scope and an HWR folder under the app files
 * directory. The public methods delegate to a locale manager and pass it the settings and scope.
 */
package com.norletor.bindings.magicmarker

import android.app.Activity
import android.content.Context

import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceGroup

import com.norletor.bindings.magicmarker.internal.hwrservice.LocalHWRService
import com.norletor.bindings.magicmarker.ui.LocaleManager
import com.norletor.bindings.magicmarker.utils.namedSingleThreadDispatcher

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.plus

class HWRConfiguration(context: Context, scope: CoroutineScope) {
    private val hwrDispatcher: ExecutorCoroutineDispatcher = namedSingleThreadDispatcher("HWRConfiguration")
    /**
     * Adding the dispatcher keeps the caller's Job, so cancelling the caller cancels HWR work
     * while it still runs on the dedicated thread.
     */
    internal val hwrScope: CoroutineScope = scope + hwrDispatcher

    init {
        // This frees the dispatcher's thread once the scope's Job finishes; with no Job in the
        // scope, nothing closes it here.
        scope.coroutineContext[Job]?.invokeOnCompletion { hwrDispatcher.close() }
    }

    private val hwrBaseDir: File = File(context.filesDir, "HWR")
    private var hwrService: LocalHWRService = LocalHWRService(context, hwrScope, hwrBaseDir)
    /**
     * Initializers run in textual order, so hwrScope and hwrService already exist when they are
     * shared here.
     */
    private val settings: HWRSettings = HWRSettings(context, hwrScope, hwrBaseDir, hwrService)
    
    private val _localeManager = LocaleManager(context)

    fun configureHwrLocale(activity: Activity, useWhiteText: Boolean) {
        _localeManager.configureHwrLocale(activity, settings, hwrScope, useWhiteText)
    }

    fun addHwrPreference(preferenceGroup: PreferenceGroup) {
        _localeManager.addHwrPreference(preferenceGroup)
    }

    fun showHwrPreferenceDialog(
        activity: Activity,
        preference: Preference,
        fragment: Fragment,
        useWhiteText: Boolean
    ) {
        _localeManager.showHwrPreferenceDialog(activity, settings, hwrScope, preference, fragment, useWhiteText)
    }
}
