package com.norletor.commondynamiccontentlib

import com.google.gson.reflect.TypeToken
import com.norletor.commondynamiccontentshared.models.WidgetManifest
import java.lang.reflect.Type

private const val TAG = "WidgetsManifest"

const val widgetsKey = "widgets"

/**
 * TypeToken keeps the ArrayList<WidgetManifest> element type at runtime, so Gson builds
 * WidgetManifest objects.
 */
val widgetManifestListType: Type  = object : TypeToken<ArrayList<WidgetManifest>>() {}.type
