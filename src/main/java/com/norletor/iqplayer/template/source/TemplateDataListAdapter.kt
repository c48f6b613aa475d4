/*
 * Suspending contract that yields the template records for one given category.
 */
package com.norletor.iqplayer.template.source

interface TemplateDataListAdapter {
    suspend fun loadTemplateList(category: TemplateCategory): List<TemplateData>
}
