/*
 * Reads board settings live from the advanced-settings provider, secure settings, persistence
 * storage and the IQ Pro manager, so each getter returns the stored value at the time of the call.
 * Region lookups use the region manager, and fetchRegion suspends until the status manager reports
 * the service ready; both URL fetches wait on it first. The static Lab URL helper is built at
 * construction and can be rebuilt with a developer override.
 */
package com.norletor.commonplayer.boardsupport

import android.content.Context
import android.os.SMARTBuild
import android.provider.Settings
import android.util.TypedValue
import com.norletor.commonframework.ModelType
import com.norletor.commonframework.ModuleType
import com.norletor.commonframework.SMARTPersistenceStorage
import com.norletor.commonframework.SMARTUserHandle
import com.norletor.commonframework.iqpro.SMARTIQProManager
import com.norletor.commonframework.provider.AdvancedSettings
import com.norletor.smartregionapi.IRegionStatusListener
import com.norletor.smartregionapi.SMARTRegionManager
import com.norletor.smartregionapi.SMARTRegionStatusManager
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Class to handle Provider operations for handling Board Settings.
 *
 * @param context The application context used for interacting with content providers.
 */
class BoardSettingsImpl(private val context: Context) : BoardSettings {

    private val regionManager = SMARTRegionManager(context)
    private val regionStatusManager = SMARTRegionStatusManager(context)

    /**
     * Reading resolvedSubdomain here works because that getter has no backing field and needs only
     * context; this helper has no debug subdomain until setStaticLabUrlHelper replaces it.
     */
    override var staticLabUrlHelper: StaticLabUrlHelper = StaticLabUrlHelper(resolvedSubdomain, null)

    override val moduleType: ModuleType
        get() {
            // A new storage object is created on every read, and a null result from create falls
            // back to Education.
            val persistenceStorage = SMARTPersistenceStorage.create(context)
            return persistenceStorage?.moduleType ?: ModuleType.Education
        }
    override fun isShareUsageDataEnabled(): Boolean {
        return AdvancedSettings.isShareDataUsageEnabled(context, true)
    }

    override val boardName: String
        get() {
            return AdvancedSettings.getBoardName(context, "")
        }

    override val resolvedSubdomain: String
        get() {
            val default = "prod"
            val subdomain = AdvancedSettings.getWebserviceSubdomain(context, default)!!
            // An empty stored subdomain is treated the same as a missing one, so both resolve to
            // "prod".
            return subdomain.takeIf { it.isNotEmpty() } ?: default
        }

    override fun isSharedWhiteboardEnabled(): Boolean {
        return AdvancedSettings.isSharedWhiteboardEnabled(context, false)
    }
    override fun setStaticLabUrlHelper(developerSettings: DeveloperSettings) {
        staticLabUrlHelper = StaticLabUrlHelper(resolvedSubdomain, developerSettings.debugStaticLabSubdomain)
    }

    override fun isIqProEnabled(): Boolean {
        val iqProManager = SMARTIQProManager(context)
        // The feature must be available and the launcher enabled, and the launcher check runs only
        // when the feature is available.
        return iqProManager.isIQProFeatureAvailable() && iqProManager.checkIQProLauncherEnabled()
    }

    override fun isFileSavingDisabled(): Boolean {
        // If System is running as DEFAULT_USER and Whiteboard Library is disabled,
        // saving files disabled.
        return SMARTUserHandle.isDefaultUser() && !AdvancedSettings.isWhiteboardLibraryEnabled(context, false)
    }

    override fun isFileSavingEnabled(): Boolean {
        return !isFileSavingDisabled()
    }
    /**
     * BSQ models get no margin, while other models get 40 dp converted to pixels by
     * calculateChannelPickerMargin.
     */
    override val channelPickerMargin: Int
        get() =
            if (SMARTBuild.MODEL == ModelType.BSQ) 0 else calculateChannelPickerMargin()

    /**
     * "For 1 week" maps to 7 days and "For 1 Month" to 31 days, while the indefinite value and any
     * unrecognised text map to -1.
     */
    override val retentionPolicyInDays: Int
        get() =
            when (AdvancedSettings.getRetentionPolicyDays(context)) {
                RETENTION_ONE_WEEK_VALUE -> 7
                RETENTION_ONE_MONTH_VALUE -> 31
                RETENTION_INDEFINITELY_VALUE -> -1
                else -> -1
            }

    override fun isRemoteStorageDefault(): Boolean {
        val whiteboardPath = Settings.Secure.getString(context.contentResolver, "whiteboardDefaultPath")
        // Any other stored path, or none at all, means local storage is the default.
        return whiteboardPath == "SLS Files"
    }

    override suspend fun fetchRegion(): String {
        val region = regionManager.region
        if (region != null) {
            return region
        }
        // Wait until the region service is ready before reading the region again.
        suspendCoroutine { continuation ->
            val listener = object : IRegionStatusListener {
                override fun onServiceReady() {
                    continuation.resume(Unit)
                }
            }
            // Only this listener can resume the coroutine, so the call stays suspended until
            // onServiceReady fires, and the region is then read again.
            regionStatusManager.registerStatusListener(listener)
        }
        return regionManager.region
    }

    override suspend fun fetchWmbUrl(): String {
        // This call is made only to wait until the region service is ready, and the region it
        // returns is discarded.
        fetchRegion()
        return regionManager.getURL("wmb")
    }

    override suspend fun fetchCsUrl(): String {
        fetchRegion()
        return regionManager.getURL("cs")
    }

    /**
     * This method calculates the margin value to be applied for the Channel Picker Modal dialog in whiteboard.
     *
     * @return The calculated margin value.
     */
    override fun calculateChannelPickerMargin(): Int {
        val channelPickerMarginInDp = 40f
        // applyDimension multiplies by the display density and toInt truncates, so 40 dp gives 60
        // px at density 1.5 and 53 px at density 1.33.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, channelPickerMarginInDp, context.resources.displayMetrics).toInt()
    }
}
