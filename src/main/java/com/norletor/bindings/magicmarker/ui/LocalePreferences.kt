package com.norletor.bindings.magicmarker.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.preference.DialogPreference
import androidx.preference.PreferenceDialogFragmentCompat
import com.norletor.bindings.magicmarker.HWRSettings
import kotlinx.coroutines.CoroutineScope

/** The settings entry that opens the handwriting language chooser. */
class LocaleDialogPreference(context: Context) : DialogPreference(context) {
    init {
        key = "hwr_locale"
        isPersistent = false
    }
}

/** The dialog of the handwriting language chooser; the LocaleManager fills its view. */
class DialogPrefFragCompat : PreferenceDialogFragmentCompat() {
    private lateinit var activity: Activity
    private lateinit var settings: HWRSettings
    private lateinit var hwrScope: CoroutineScope
    private lateinit var localeManager: LocaleManager
    private var useWhiteFont = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system recreates lacks the fields the Factory sets (they can't be saved),
        // so it closes without building its dialog.
        if (!::localeManager.isInitialized) {
            showsDialog = false
            dismiss()
        }
    }

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)
        localeManager.configureHwrLocaleChooser(view, activity, settings, hwrScope, useWhiteFont)
    }

    override fun onDialogClosed(positiveResult: Boolean) {}

    object Factory {
        fun newInstance(
            key: String,
            activity: Activity,
            settings: HWRSettings,
            hwrScope: CoroutineScope,
            localeManager: LocaleManager,
            useWhiteFont: Boolean
        ) = DialogPrefFragCompat().also {
            it.arguments = Bundle().apply { putString(ARG_KEY, key) }
            it.activity = activity
            it.settings = settings
            it.hwrScope = hwrScope
            it.localeManager = localeManager
            it.useWhiteFont = useWhiteFont
        }
    }
}
