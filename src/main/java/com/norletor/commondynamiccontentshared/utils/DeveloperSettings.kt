package com.norletor.commondynamiccontentshared.utils

import android.content.ContentResolver
import android.provider.Settings

/**
 * True when developer options or ADB are on; a missing setting counts as off.
 */
fun isDeveloperOrTester(contentResolver: ContentResolver): Boolean =
    Settings.Global.getInt(contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) > 0 ||
            Settings.Global.getInt(contentResolver, Settings.Global.ADB_ENABLED, 0) > 0
