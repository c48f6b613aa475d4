package com.norletor.commondynamiccontentlib

import com.google.gson.reflect.TypeToken
import com.norletor.commondynamiccontentshared.models.WidgetTemplate
import java.lang.reflect.Type

private const val TAG = "WidgetsUser"

/**
 * TypeToken keeps the element type at runtime, so Gson deserializes WidgetTemplate objects.
 */
private val widgetTemplateListType: Type = object : TypeToken<ArrayList<WidgetTemplate>>() {}.type
