package com.norletor.commonplayer.boardsupport

import com.norletor.commonframework.ModuleType

/**
 * Implementation of the [BoardSettings] interface for emulated platforms.
 * This class provides specific functionality for emulators which may differ from standard devices.
 */
class EmulatorBoardSettingsImpl : BoardSettings {
    /**
     * Fixed values, so the player runs without the board's settings providers or the region
     * service.
     */
    private val isShareUsageDataEnabled: Boolean = true
    override val boardName: String = "emulator"
    override val resolvedSubdomain: String = "prod"
    private val isSharedWhiteboardEnabled: Boolean = true
    private val isFileSavingEnabled: Boolean = true
    private var isFileSavingDisabled: Boolean = false
    private var isRemoteStorageDefault: Boolean = false

    override val moduleType: ModuleType
        get() = ModuleType.Education

    override fun isShareUsageDataEnabled(): Boolean {
        return isShareUsageDataEnabled
    }

    override fun isSharedWhiteboardEnabled(): Boolean {
        return isSharedWhiteboardEnabled
    }

    override fun isFileSavingDisabled(): Boolean {
        return isFileSavingDisabled
    }

    override fun isFileSavingEnabled(): Boolean {
        return isFileSavingEnabled
    }

    override fun isRemoteStorageDefault(): Boolean {
        return isRemoteStorageDefault
    }

    /**
     * Does nothing, so the helper keeps the "prod" subdomain and never gets a debug override.
     */
    override fun setStaticLabUrlHelper(settings: DeveloperSettings) {
    }

    override fun isIqProEnabled(): Boolean {
        return true
    }

    /**
     * Fixed strings returned without any service or network call.
     */
    override suspend fun fetchRegion(): String {
        return "region"
    }

    override suspend fun fetchWmbUrl(): String {
        return "wmb url"
    }

    override suspend fun fetchCsUrl(): String {
        return "cs url"
    }

    /**
     * Declared after resolvedSubdomain so it is built with "prod"; moved above, it would read the
     * not-yet-initialized field as null.
     */
    override var staticLabUrlHelper: StaticLabUrlHelper = StaticLabUrlHelper(resolvedSubdomain, null)
    override val channelPickerMargin: Int = 0

    /**
     * Returns the fixed margin value used for the Channel Picker Modal dialog on emulators.
     *
     * @return The margin value.
     */
    override fun calculateChannelPickerMargin(): Int = channelPickerMargin

    /**
     * -1 matches the "no limit" value the device implementation uses.
     */
    override val retentionPolicyInDays: Int = -1
}
