/*
 * Launches two external apps from any Context: the Wi-Fi settings screen of a separate settings
 * app, and a sign-in activity. If the settings app is not installed, getLaunchIntentForPackage
 * returns null and the call does nothing.
 */
package com.norletor.commondynamiccontentlib.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings

private const val SIGN_IN_PACKAGE = "com.norletor.smartsignin"
private const val SIGN_IN_ACTIVITY = "com.norletor.smartsignin.activity.MainActivity"
private const val SETTINGS_PACKAGE = "com.norletor.commonsettings"
private const val SETTINGS_CATEGORY = "com.norletor.category.SETTINGS"


fun Context.startWifiSettings() {
    packageManager.getLaunchIntentForPackage(SETTINGS_PACKAGE)?.let { wifiIntent ->
        wifiIntent.apply {
            // The launch intent is reused, but its action is replaced with the Wi-Fi settings
            // action and a category is added.
            action = Settings.ACTION_WIFI_SETTINGS
            addCategory(SETTINGS_CATEGORY)
        }.also {
            startActivity(it)
        }
    }
}

fun Context.startSignIn() {
    Intent(Intent.ACTION_MAIN).apply {
        component = ComponentName(SIGN_IN_PACKAGE, SIGN_IN_ACTIVITY)
        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a Context that is
        // not an Activity, such as the application context.
        flags += Intent.FLAG_ACTIVITY_NEW_TASK
    }.also {
        startActivity(it)
    }
}
