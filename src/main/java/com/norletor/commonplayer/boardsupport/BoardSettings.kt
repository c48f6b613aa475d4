/*
 * Declares what callers can read about the board: identity, feature switches, layout margin, file
 * retention and region-based service URLs. Only isEducationBoard, isEnterpriseBoard and
 * createWifiSettingsIntent have default bodies, and the first two are built on moduleType; every
 * other member is left to the implementing class.
 */
package com.norletor.commonplayer.boardsupport

import android.content.ComponentName
import android.content.Intent
import android.provider.Settings
import com.norletor.commonframework.ModuleType

private const val REMOTE_FILES_PATH = "SLS Files"

/**
 * Interface for performing operations using Board related information such as Margins etc.
 */
interface BoardSettings {

    val moduleType: ModuleType
    val boardName: String
    val resolvedSubdomain: String

    val channelPickerMargin: Int
    val retentionPolicyInDays: Int

    /**
     * Retrieves the [StaticLabUrlHelper]
     */
    var staticLabUrlHelper: StaticLabUrlHelper

    fun isIqProEnabled(): Boolean
    fun isShareUsageDataEnabled(): Boolean
    fun isSharedWhiteboardEnabled(): Boolean
    fun isFileSavingDisabled(): Boolean
    fun isFileSavingEnabled(): Boolean
    fun isRemoteStorageDefault(): Boolean

    /**
     * Both board-type checks read moduleType on each call, so they follow whatever the
     * implementation reports at that moment.
     */
    fun isEducationBoard(): Boolean {
        return moduleType == ModuleType.Education
    }

    fun isEnterpriseBoard(): Boolean {
        return moduleType == ModuleType.Enterprise
    }

    /**
     * The intent pairs the Wi-Fi settings action with an explicit settings activity, and
     * FLAG_ACTIVITY_NEW_TASK lets it be started from a context that is not an Activity.
     */
    fun createWifiSettingsIntent(): Intent {
        val wifitIntent = Intent(Settings.ACTION_WIFI_SETTINGS).apply {
            addCategory("com.norletor.category.SETTINGS")
            component = ComponentName("com.norletor.commonsettings", "com.norletor.commonsettings.MainActivity")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        return wifitIntent
    }
    fun setStaticLabUrlHelper(developerSettings: DeveloperSettings)

    /**
     * Fetches the [com.norletor.smartregionapi.SMARTRegionManager.getRegion] endpoint
     */
    suspend fun fetchRegion(): String

    /**
     * Fetches the [com.norletor.smartregionapi.SMARTRegionManager.getURL] endpoint for key "wmb"
     */
    suspend fun fetchWmbUrl(): String

    /**
     * Fetches the [com.norletor.smartregionapi.SMARTRegionManager.getURL] endpoint for key "cs"
     */
    suspend fun fetchCsUrl(): String

    fun calculateChannelPickerMargin(): Int
}
