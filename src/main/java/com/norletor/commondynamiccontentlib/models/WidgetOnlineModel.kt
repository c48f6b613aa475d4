/*
 * One catalogue search result: grades are matched against Filter.csId values, and subjects are
 * matched against the text of filter resources.
 */
package com.norletor.commondynamiccontentlib.models

import com.norletor.commondynamiccontentshared.models.WidgetCapability

data class WidgetOnlineModel(
    val id: String,
    val packageName: String,
    val name: String, // The widget name
    val description: String,
    val grades: List<Int>,
    val subjects: List<String>,
    val thumbnail: String,
    val capabilities: List<WidgetCapability>,
    val score: Float, // search score
    val popularity: Long,
)
