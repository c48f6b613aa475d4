/*
 * Wraps a document structure page group as a page sorter entry that exposes only its title.
 */
package com.norletor.iqplayer.navigation.viewmodel

import com.norletor.iqplayer.lesson.domain.DocumentStructurePageGroup

class NavigationPageSorterGroupViewModel(pageGroup: DocumentStructurePageGroup) : NavigationPageSorterItemViewModel() {
    val title = pageGroup.title
}
