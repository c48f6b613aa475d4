/*
 * Exposes whiteboard storage and inking options as settings fields. Most values are read from and
 * written to the advanced settings content provider, while the finger-inking flag goes through
 * Settings.Secure. onCreate registers the fields and then posts updateFieldsAsync to the main
 * looper, which hides or disables fields based on the current user and the library setting.
 * getFieldValue and setFieldValue map each FIELD_ID_* key, as seen by the settings framework, to
 * an ASP_* key stored by the provider. Turning the library off disables the lifetime choice and
 * refreshes that field's flags, value and summary.
 */
package com.norletor.iqplayer.settings

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SMARTBuild
import android.provider.Settings

import com.norletor.commonframework.SMARTPersistenceSettings
import com.norletor.commonframework.SMARTPersistenceStorage
import com.norletor.commonframework.SMARTUserHandle
import com.norletor.commonframework.beta.BetaFeatureHelper
import com.norletor.commonframework.hardware.Hardware
import com.norletor.commonplayer.boardsupport.BoardSettingsInstance
import com.norletor.iqplayer.R
import com.norletor.settingsprovider.BasicSettingOption
import com.norletor.settingsprovider.FieldInfo
import com.norletor.settingsprovider.FieldInfoResource
import com.norletor.settingsprovider.SettingsExtendedOption
import com.norletor.settingsprovider.contracts.SettingsContract
import com.norletor.settingsprovider.contracts.ValidationContract
import com.norletor.settingsprovider.fields.VariableFieldAttr
import com.norletor.settingsprovider.lockdown.LockdownBehavior
import com.norletor.settingsprovider.providers.BaseSMARTSettingProvider
import com.norletor.settingsprovider.validation.PromptValidationResponse
import com.norletor.settingsprovider.validation.ValidationResponse
import com.norletor.userserviceclient.UserServiceConnection

import timber.log.Timber

class WhiteboardSettingsProvider : BaseSMARTSettingProvider(R.string.settings_smart_whiteboard_title) {
    private lateinit var enableLibraryField: FieldInfoResource
    private lateinit var saveField: FieldInfoResource
    private lateinit var fingerInkField: FieldInfoResource
    private lateinit var sharedWhiteboardField: FieldInfoResource
    private lateinit var mPersistenceSettings: SMARTPersistenceSettings

    override fun onCreate(): Boolean {
        super.onCreate()

        mPersistenceSettings = SMARTPersistenceSettings(context, SMARTPersistenceStorage.create(context))
        UserServiceConnection.initUserServiceConnection(context!!.applicationContext)

        // Enabling the library passes validation at once, but disabling it returns a prompt using
        // the confirmation string. Any new value whose text is not "true" (case-insensitive)
        // counts as disabling.
        enableLibraryField = addField(FieldInfo.Type.Boolean, FIELD_ID_ENABLE_LIBRARY,
                R.string.settings_whiteboard_storage_allow_saving_label,
                R.string.settings_whiteboard_storage_section_label)
                .withDefault(true)
                .withLockdownBehavior(LockdownBehavior.Invisible)
                .withValidation { _, newValue ->
                    val enable = newValue.toString().toBoolean()
                    if (enable)
                        ValidationResponse(ValidationContract.ResponseType.Allowed)
                    else
                        PromptValidationResponse(context, R.string.settings_whiteboard_storage_allow_saving_label,
                                R.string.settings_whiteboard_storage_allow_saving_confirmation)
                }

        // This choice field has no default. Its options come from getFieldOptions and its current
        // value from lobbyEntryLifetime.
        saveField = addField(FieldInfo.Type.Choice, FIELD_ID_LOBBY_ENTRY_LIFETIME,
                R.string.settings_whiteboard_storage_lifetime,
                R.string.settings_whiteboard_storage_section_label)
                .withLockdownBehavior(LockdownBehavior.Invisible)

        iconResource = R.drawable.smart_whiteboard_settings_icon

        fingerInkField = addField(FieldInfo.Type.Boolean, FIELD_ID_FINGER_INKING,
                R.string.settings_other_finger_inking_label,
                R.string.settings_other_section_label)
                .withDefault(true)

        // The whole-class whiteboard label has an education and an enterprise wording, chosen by
        // the board type.
        val boardSettings = BoardSettingsInstance.getBoardSettings(context!!)
        sharedWhiteboardField = addField(FieldInfo.Type.Boolean, FIELD_ID_SHARED_WHITEBOARD,
                if (boardSettings.isEducationBoard()) R.string.settings_other_wholeclass_whiteboard_label_education
                else R.string.settings_other_wholeclass_whiteboard_label_enterprise,
                R.string.settings_other_section_label)
                .withDefault(true)

        // The pressure pen field exists only when the hardware reports pressure-capable pens and
        // either the beta feature is on or the build is Kashmir. Its default, isKashmir, matches
        // the fallback in isPressureSensitivePenEnabled. Because no reference to it is kept, later
        // code cannot change its flags.
        if (Hardware.boolValue("touchscreen.pens.pressure")
                && (BetaFeatureHelper.isFeatureEnabled(context, "pressure_sensitive_pen_settings")
                || isKashmir)) {
            addField(FieldInfo.Type.Boolean, FIELD_ID_ENABLE_PRESSURE_SENSITIVE_PEN,
                    R.string.settings_other_pressure_sensitive_pen_label,
                    R.string.settings_other_section_label)
                    .withDefault(isKashmir)
        }
        // Called after every addField, so all lateinit fields used in the posted block are already
        // assigned when it runs.
        updateFieldsAsync()

        providerLockdownBehavior = LockdownBehavior.Accessible

        return true
    }

    private fun updateFieldsAsync() {
        // For a non-default user, the library and lifetime fields are hidden and retention is
        // forced to "Indefinitely". The block then returns before the finger-inking observer is
        // registered, so that field keeps its created visibility for such users. For the default
        // user, the lifetime field is disabled while the library is off.
        Handler(Looper.getMainLooper()).post {
            if (!SMARTUserHandle.isDefaultUser()) {
                saveField.setFlags(SettingsContract.FieldFlag.Invisible)
                enableLibraryField.setFlags(SettingsContract.FieldFlag.Invisible)
                setAdvancedSetting(ASP_RETENTION_POLICY_FIELD, "Indefinitely")
                notifyFieldChanged(saveField.id, VariableFieldAttr.Flags)
                notifyFieldChanged(enableLibraryField.id, VariableFieldAttr.Flags)
                return@post
            }
            if (!isLibraryEnabled) {
                saveField.setFlags(SettingsContract.FieldFlag.Disabled)
                notifyFieldChanged(saveField.id, VariableFieldAttr.Flags)
            }
            // Each change of the "notebook_finger_inking" beta feature updates visibility: the
            // field is hidden while the feature is disabled and shown while enabled.
            BetaFeatureHelper.observeFeature(context, "notebook_finger_inking", Handler(Looper.getMainLooper())) { _, isEnabled, _ ->
                fingerInkField.setFlag(SettingsContract.FieldFlag.Invisible, !isEnabled)
                notifyFieldChanged(fingerInkField.id, VariableFieldAttr.Flags)
            }
        }
    }

    override fun getFieldValue(key: String): Any? {
        // Keys this provider does not recognise yield null.
        return when (key) {
            FIELD_ID_LOBBY_ENTRY_LIFETIME -> lobbyEntryLifetime
            FIELD_ID_ENABLE_LIBRARY -> isLibraryEnabled
            FIELD_ID_FINGER_INKING -> fingerInkingEnabled()
            FIELD_ID_SHARED_WHITEBOARD -> isSharedWhiteboardEnabled
            FIELD_ID_ENABLE_PRESSURE_SENSITIVE_PEN -> isPressureSensitivePenEnabled
            else -> null
        }
    }

    private val lobbyEntryLifetime: String?
        get() = getAdvancedSetting(ASP_RETENTION_POLICY_FIELD)

    private fun getAdvancedSetting(id: String?): String? {
        // appendPath encodes the key as one path segment, so "Retention policy" becomes
        // ".../AdvancedSettingsProvider/Retention%20policy".
        val contentUri = ADVANCED_SETTINGS_URI.buildUpon().appendPath(id).build()
        var cursor: Cursor? = null
        return try {
            cursor = context?.contentResolver?.query(contentUri, null, null, null, null)
            // Returns null when there is no context, no cursor or no row. Only the first row is
            // read.
            if (cursor == null || !cursor.moveToFirst()) {
                return null
            }
            val idx = cursor.getColumnIndex("value")
            // A missing "value" column also yields null, which the boolean getters turn into their
            // defaults.
            if (idx >= 0) cursor.getString(idx) else null
        } finally {
            // Runs on every exit, including the early return for an empty cursor.
            cursor?.close()
        }
    }

    /**
     * Unrecognised keys return false. A value of the wrong type for its key throws
     * ClassCastException at the cast.
     */
    override fun setFieldValue(key: String, value: Any): Boolean {
        Timber.d("setFieldValue($key --> $value")
        when (key) {
            FIELD_ID_LOBBY_ENTRY_LIFETIME -> {
                return setAdvancedSetting(ASP_RETENTION_POLICY_FIELD, value as String)
            }
            FIELD_ID_SHARED_WHITEBOARD -> {
                return setAdvancedSetting(ASP_ENABLE_SHARED_WHITEBOARD_FIELD, value as Boolean)
            }
            FIELD_ID_ENABLE_PRESSURE_SENSITIVE_PEN -> {
                return setAdvancedSetting(ASP_ENABLE_PRESSURE_SENSITIVE_PEN_FIELD, value as Boolean)
            }
            FIELD_ID_ENABLE_LIBRARY -> {
                return setSaveInLibrary(value as Boolean)
            }
            FIELD_ID_FINGER_INKING -> {
                return setFingerInkingEnabled(value as Boolean)
            }
        }
        return false
    }

    private fun setSaveInLibrary(value: Boolean): Boolean {
        // The lifetime field is disabled and its flag change announced before the write, so the
        // flag follows the requested value even when the update touches no rows.
        this.saveField.setFlag(SettingsContract.FieldFlag.Disabled, !value)
        notifyFieldChanged(this.saveField.id, VariableFieldAttr.Flags)
        val wasSet = setAdvancedSetting(ASP_ENABLE_LIBRARY_FIELD, value)
        // After the library flag is written, the lifetime field's value and summary are refreshed
        // as well.
        notifyFieldChanged(this.saveField.id, VariableFieldAttr.Value)
        notifyFieldChanged(this.saveField.id, VariableFieldAttr.Summary)
        return wasSet
    }

    private fun setAdvancedSetting(fieldID: String, value: String): Boolean {
        val values = ContentValues().apply {
            put(fieldID, value)
        }

        return setAdvancedSetting(values)
    }

    private fun setAdvancedSetting(fieldID: String, value: Boolean): Boolean {
        val values = ContentValues().apply {
            put(fieldID, value)
        }

        return setAdvancedSetting(values)
    }

    private fun setAdvancedSetting(values: ContentValues): Boolean {
        // The update has no selection. Success means at least one row changed: for example, 0 rows
        // returns false and 1 row returns true. The !! throws if the context is gone.
        val rows = (context?.contentResolver)!!.update(ADVANCED_SETTINGS_URI, values, null, null)
        Timber.d("Updating Advanced settings: $values, return val = $rows")
        return rows != 0
    }

    private val isLibraryEnabled: Boolean
        get() = getBooleanAdvancedSetting(ASP_ENABLE_LIBRARY_FIELD, true)

    private val isPressureSensitivePenEnabled: Boolean
        get() = getBooleanAdvancedSetting(ASP_ENABLE_PRESSURE_SENSITIVE_PEN_FIELD, isKashmir)

    private val isSharedWhiteboardEnabled: Boolean
        get() = getBooleanAdvancedSetting(ASP_ENABLE_SHARED_WHITEBOARD_FIELD, false)

    /**
     * A missing value gives the caller's default. Otherwise parseBoolean applies, so only "true"
     * in any case gives true, and "1" or "yes" give false.
     */
    private fun getBooleanAdvancedSetting(fieldName: String, defaultValue: Boolean): Boolean {
        val value = getAdvancedSetting(fieldName) ?: return defaultValue
        return java.lang.Boolean.parseBoolean(value)
    }

    /**
     * Used both to gate the pressure pen field and as that field's default.
     */
    private val isKashmir: Boolean
        get() = SMARTBuild.isKashmirK2() || SMARTBuild.isKashmirKX()

    override fun getFieldOptions(key: String): List<SettingsExtendedOption> {
        val context = context
        return if (key == FIELD_ID_LOBBY_ENTRY_LIFETIME) {
            val settingsList = mutableListOf<SettingsExtendedOption>().apply {
                // Each option's id is the exact retention string stored by the provider, so
                // picking an option writes it directly through setAdvancedSetting. The labels are
                // null if the context is gone.
                add(BasicSettingOption(ASP_RETENTION_POLICY_VALUE_1w,
                        context?.resources?.getString(R.string.settings_whiteboard_storage_lifetime_one_week)))
                add(BasicSettingOption(ASP_RETENTION_POLICY_VALUE_1m,
                        context?.resources?.getString(R.string.settings_whiteboard_storage_lifetime_one_month)))
                add(BasicSettingOption(ASP_RETENTION_POLICY_VALUE_forever,
                        context?.resources?.getString(R.string.settings_whiteboard_storage_lifetime_forever)))
            }
            settingsList
        } else {
            super.getFieldOptions(key)
        }
    }

    private fun fingerInkingEnabled(): Boolean {
        return try {
            // An absent setting defaults to 1, which counts as enabled. Any positive value is on,
            // and any exception reports off.
            Settings.Secure.getInt(context?.contentResolver, ASP_FINGER_INKING_FIELD, 1) > 0
        } catch (exception: Exception) {
            Timber.e("Failed to read finger enabled setting")
            false
        }
    }

    private fun setFingerInkingEnabled(value: Boolean): Boolean {
        return try {
            // Returns putInt's own success flag, and any exception is turned into false.
            Settings.Secure.putInt(context?.contentResolver, ASP_FINGER_INKING_FIELD, if (value) 1 else 0)
        } catch (exception: Exception) {
            Timber.e("Failed to read finger enabled setting")
            false
        }
    }

    /**
     * Fixed at 175 for ordering within the category.
     */
    override fun getPriorityInCategory(): Int {
        return PROVIDER_PRIORITY_IN_CATEGORY
    }

    companion object {
        private val ADVANCED_SETTINGS_URI = Uri.parse("content://smart.settings.advanced.AdvancedSettingsProvider")
        private const val FIELD_ID_ENABLE_LIBRARY = "enableLibrary"
        private const val ASP_ENABLE_LIBRARY_FIELD = "Enable library"
        private const val FIELD_ID_LOBBY_ENTRY_LIFETIME = "libraryEntryLifetime"
        private const val ASP_RETENTION_POLICY_FIELD = "Retention policy"
        private const val ASP_RETENTION_POLICY_VALUE_1w = "For 1 week"
        private const val ASP_RETENTION_POLICY_VALUE_1m = "For 1 Month"
        private const val ASP_RETENTION_POLICY_VALUE_forever = "Indefinitely"
        private const val FIELD_ID_SHARED_WHITEBOARD = "enableSharedWhiteboard"
        private const val FIELD_ID_ENABLE_PRESSURE_SENSITIVE_PEN = "enablePressureSensitivePen"
        private const val ASP_ENABLE_PRESSURE_SENSITIVE_PEN_FIELD = "Enable Pressure Sensitive Pen"
        private const val ASP_ENABLE_SHARED_WHITEBOARD_FIELD = "Enable Shared Whiteboard"
        private const val FIELD_ID_FINGER_INKING = "fingerInking"
        /**
         * Unlike the other ASP_* keys, this one is a Settings.Secure name rather than an advanced
         * settings column.
         */
        private const val ASP_FINGER_INKING_FIELD = "com.smart.fingerInking"

        private const val PROVIDER_PRIORITY_IN_CATEGORY = 175
    }
}
