package com.norletor.commondynamiccontentshared.models.contentServices

/**
 * A widget listed by Content Services, with the packages of its versions
 */
data class CsWidgetResponse(
    val widgetId: String,
    val packageName: String,
    val title: String,
    val description: String,
    val grades: List<CsWidgetGrades>,
    val subjects: List<String>,
    val thumbnailUrl: String,
    val capabilities: List<String>,
    val score: Float,
    val popularity: Long,
    val widgetPackages: List<CsWidgetPackage> = listOf()
)

/**
 * The grade levels a widget is meant for, 0 (pre-K) to 14 (post-secondary)
 */
data class CsWidgetGrades(val levels: List<Int>)
