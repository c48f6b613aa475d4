/*
 * Stores the chosen handwriting-recognition locale in private shared preferences and lets
 * listeners follow changes to it. Reads always go to storage, falling back to the default locale's
 * name. A write that differs from the stored value is saved and then pushed into a state flow.
 * Each listener gets its own coroutine in the supplied scope that collects this flow, and the
 * returned handler wraps that coroutine's job.
 */
package com.norletor.bindings.magicmarker.internal.hwrservice

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.core.content.edit

import com.norletor.bindings.magicmarker.internal.HWRServiceDefaultLocale
import com.norletor.commonframework.handwritingrecognition.service.IHWRCurrentLocaleListener
import com.norletor.commonframework.handwritingrecognition.service.IHWRListenerHandler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull

internal class HWRServiceSettings(context: Context, private val scope: CoroutineScope) {

    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(
        "hwr_settings",
        Context.MODE_PRIVATE
    )
    /**
     * The flow starts at the stored value, so a new listener gets the persisted locale until
     * setCurrentLocale changes it in this instance.
     */
    private val currentLocaleFlow = MutableStateFlow<String?>(currentLocale)

    /**
     * Goes through the setter, so nothing is written or emitted if the stored locale is already
     * the default.
     */
    fun setDefaultLocale() {
        currentLocale = HWRServiceDefaultLocale.name
    }

    var currentLocale: String
        get() = sharedPreferences.getString("hwr_current_locale", HWRServiceDefaultLocale.name)!!
        set(locale) {
            // Comparing with the stored value skips redundant writes and emissions.
            if (locale == currentLocale)
                return
            // The androidx edit helper applies the change asynchronously by default, but the new
            // value is readable at once.
            sharedPreferences.edit {
                putString("hwr_current_locale", locale)
            }
            // Emitted only after saving, so a listener reading currentLocale sees the new value.
            this.currentLocaleFlow.value = locale
        }


    /**
     * Each call starts a separate collector that first receives the flow's current value. An
     * exception thrown during collection is logged and ends only that listener's collection.
     */
    fun addCurrentLocaleListener(listener: IHWRCurrentLocaleListener) : IHWRListenerHandler{
        val job = scope.launch {
            try {
                this@HWRServiceSettings.currentLocaleFlow.filterNotNull().collect(CurrentLocaleCollector(listener))
            } catch (e: Exception) {
                Log.e("HWRServiceSettings", "Exception on listener")
                e.message?.let { Log.e("HWRServiceSettings", it) }
            }
        }
        return CurrentLocaleListenerHandler(job)
    }
}
