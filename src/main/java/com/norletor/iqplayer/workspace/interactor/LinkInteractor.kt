package com.norletor.iqplayer.workspace.interactor

import com.evvotro.cirkle.circular
import com.norletor.iqplayer.browser.domain.BrowserAdapter
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.LessonNavigator
import com.norletor.iqplayer.lesson.domain.snapshots
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import timber.log.Timber

/**
 * Manages the transitions between web and internal permalinks.
 */
internal class LinkInteractor(
    scope: CoroutineScope,
    lesson : InteractiveLesson,
    private val navigator: LessonNavigator,
    private val browser: BrowserAdapter
) {
    /**
     * The first, previous, next and last pages relative to the open one, wrapping around the
     * lesson. The lesson navigator is the source of truth here regarding what page to open.
     *
     * TODO: this should live in the navigator as well.
     */
    private val pageLinkIdSets: StateFlow<PageLinkIdSet?> =
        navigator.openPageId
            .combine(lesson.snapshots) { openPageId, snapshot ->
                val openPageIndex = snapshot.pages.indexOfFirst { it.pageId == openPageId }
                // Circular indexing wraps around the page list. With 5 pages and index 4 open,
                // next is index 0, previous is index 3, and index -1 gives the last page. If the
                // open page is not found, openPageIndex is -1, so previous resolves to the
                // second-to-last page and next resolves to the first page.
                snapshot.pages.circular().run {
                    PageLinkIdSet(
                        this[0].pageId,
                        this[openPageIndex - 1].pageId,
                        this[openPageIndex + 1].pageId,
                        this[-1].pageId
                    )
                }
            }
            .stateIn(scope, SharingStarted.Eagerly, null)

    /**
     * Opens a link, either by navigating to a page of the lesson or by opening it in the browser.
     * Page links are resolved against the page link ids that are kept ready in [pageLinkIdSets].
     *
     * @param link the link to open, can be internal or external
     * @param isPageLink true if the link points to one of the pages within the player app
     */
    fun open(link: String, isPageLink: Boolean) {
        // The state starts as null. Until the first combined value arrives, every link is ignored,
        // including browser links, because this check comes before isPageLink.
        val pageLinkIdSets = this.pageLinkIdSets.value ?: return
        if (isPageLink) {
            // The four script-style strings map to the precomputed neighbours. Any other page link
            // is parsed as a page uuid.
            val id = when (link) {
                "firstPage();" -> pageLinkIdSets.first
                "nextPage();" -> pageLinkIdSets.next
                "previousPage();" -> pageLinkIdSets.previous
                "lastPage();" -> pageLinkIdSets.last
                else -> try {
                    // otherwise the link references a page: the uuid of the target page
                    // follows a 7 character prefix
                    UUID.fromString(link.drop(7))
                } catch (e: IllegalArgumentException) {
                    // A link whose uuid cannot be parsed is logged and does not navigate.
                    Timber.e(e)
                    return
                }
            }
            navigator.openPage(id!!)
        } else {
            // Links that are not page links are passed to the browser unchanged.
            browser.openUrl(link)
        }
    }
}
