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

/**
 * The locale is persisted in private preferences and mirrored into a StateFlow for listeners.
 */
internal class HWRServiceSettings(context: Context, private val scope: CoroutineScope) {

    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(
        "hwr_settings",
        Context.MODE_PRIVATE
    )
    /**
     * The flow starts at the default, not the stored value. A new listener gets the default until
     * setCurrentLocale changes it in this instance.
     */
    private val currentLocale = MutableStateFlow<String?>(HWRServiceDefaultLocale.name)

    fun setDefaultLocale() {
        setCurrentLocale(HWRServiceDefaultLocale.name)
    }

    fun setCurrentLocale(locale: String) {
        // This compares against the stored value, so a repeat call writes nothing and emits
        // nothing.
        if (locale == getCurrentLocale())
            return
        sharedPreferences.edit {
            putString("hwr_current_locale", locale)
        }
        this.currentLocale.value = locale
    }

    /**
     * The !! relies on getString returning the non-null default when the key is absent.
     */
    fun getCurrentLocale(): String =
        sharedPreferences.getString("hwr_current_locale", HWRServiceDefaultLocale.name)!!

    fun addCurrentLocaleListener(listener: IHWRCurrentLocaleListener) : IHWRListenerHandler{
        // Collection runs until the returned handler's job is cancelled. An exception thrown by
        // the listener ends collection and is only logged.
        val job = scope.launch {
            try {
                this@HWRServiceSettings.currentLocale.filterNotNull().collect(CurrentLocaleCollector(listener))
            } catch (e: Exception) {
                Log.e("HWRServiceSettings", "Exception on listener")
                e.message?.let { Log.e("HWRServiceSettings", it) }
            }
        }
        return CurrentLocaleListenerHandler(job)
    }
}
