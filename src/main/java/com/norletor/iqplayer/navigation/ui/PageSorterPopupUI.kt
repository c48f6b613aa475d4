/*
 * Shows the page sorter as a vertical list of group headers and pages, building a new adapter each
 * time the view model emits a sorted list. Each page row shows a 1-based number with an optional
 * title, a decoded thumbnail, a badge and an activated state. These are kept current by bindings
 * launched per row and cancelled when the row is recycled. A page row's toggle moves guidelines
 * next to itself and toggles the shared popup menu, whose background and page size entries follow
 * each bound page's flags. Tapping a row, or empty list space, hides that menu.
 */
package com.norletor.iqplayer.navigation.ui

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.view.toVisibleOrGone
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.NavigationPageSorterGroupViewBinding
import com.norletor.iqplayer.databinding.NavigationPageSorterPageViewBinding
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.navigation.viewmodel.NavigationPageSorterGroupViewModel
import com.norletor.iqplayer.navigation.viewmodel.NavigationPageSorterItemViewModel
import com.norletor.iqplayer.navigation.viewmodel.NavigationPageSorterPageViewModel
import com.norletor.iqplayer.navigation.viewmodel.NavigationViewModel
import com.norletor.iqplayer.util.commandbar.CommandBarHelper
import com.norletor.iqplayer.util.notebook.isPageTitleADefaultTimestamp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filter
import timber.log.Timber

private const val PAGE_SORTER_GROUP_TYPE = 1
private const val PAGE_SORTER_PAGE_TYPE = 2

class PageSorterPopupUI(
    lifecycleOwner: LifecycleOwner,
    private val activityBinding: WhiteboardActivityBinding,
    private val commandBarHelper: CommandBarHelper
) : LateBindingLifecycleUI<NavigationViewModel>(lifecycleOwner) {

    private val context = activityBinding.root.context
    private val navigationPageSorterPopup =
        activityBinding.navigationPageSorterBackgroundPopup.navigationPageSorterPopup
    private val navigationPageSorterPopupMenuHorizontalGuideline =
        activityBinding.navigationPageSorterPopupLayout
            .navigationPageSorterPopupMenuHorizontalGuideline
    private val pageBackgroundPageSorterVerticalGuideline =
        activityBinding.pageBackgroundPageSorterVerticalGuideline
    /**
     * These popup menu entries and dividers are shared by all rows, so their visibility reflects
     * whichever bound page emitted last.
     */
    internal val navigationPageSorterPopupMenuChangeBackground =
        activityBinding.navigationPageSorterPopupLayout.navigationPageSorterPopupMenuChangeBackground
    internal val navigationPageSorterPopupMenuChangeBackgroundDivider =
        activityBinding.navigationPageSorterPopupLayout
            .navigationPageSorterPopupMenuChangeBackgroundDivider
    internal val navigationPageSorterPopupMenuChangePageSize =
        activityBinding.navigationPageSorterPopupLayout.navigationPageSorterPopupMenuChangePageSize
    internal val navigationPageSorterPopupMenuChangePageSizeDivider =
        activityBinding.navigationPageSorterPopupLayout.navigationPageSorterPopupMenuChangePageSizeDivider

    init {
        navigationPageSorterPopup.run {
            layoutManager = LinearLayoutManager(this@PageSorterPopupUI.context, LinearLayoutManager.VERTICAL, /* reverseLayout = */ false)
            // a tap on empty space of the list hides the page popup menu
            setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    // Only an ACTION_UP with no child under the touch point counts as an
                    // empty-space tap. Returning false lets the list still handle the event
                    // itself.
                    if ((view as RecyclerView).findChildViewUnder(event.x, event.y) == null) {
                        nullableViewModel?.hidePageSorterPagePopupMenu()
                    }
                }
                false
            }
        }
    }

    override fun bind(s: CoroutineScope, vm: NavigationViewModel) {
        super.bind(s, vm)

        bind(viewModel.isPageSorterSelected) { visible ->
            navigationPageSorterPopup.visibility = visible.toVisibleOrGone()
        }

        // A fresh adapter is created for every emitted list, so all rows are rebound rather than
        // diffed.
        bind(viewModel.sortedGroupsAndPages) { sortedGroupsAndPages: List<NavigationPageSorterItemViewModel> ->
            navigationPageSorterPopup.adapter = PageSorterAdapter(sortedGroupsAndPages)
        }

        // Only clicks on the command bar's add button pass the filter; the add-page guideline is
        // placed at that button's bottom edge.
        bind(commandBarHelper.click.filter { it.buttonId == "button_add_new" }) { commandBarClickEvent ->
            activityBinding.navigationAddPageGuideline.setGuidelineBegin(commandBarClickEvent.rect.bottom)
        }
    }

    /**
     * The view type returned by getItemViewType decides both the holder inflated in
     * onCreateViewHolder and the branch taken in onBindViewHolder, so the three must stay in step.
     */
    inner class PageSorterAdapter(private val sortedGroupsAndPages: List<NavigationPageSorterItemViewModel>) : RecyclerView.Adapter<PageSorterViewHolder>() {

        // view types: 1 = group, 2 = page
        override fun getItemViewType(position: Int): Int {
            return when (sortedGroupsAndPages[position]) {
                is NavigationPageSorterGroupViewModel -> 1
                is NavigationPageSorterPageViewModel -> 2
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageSorterViewHolder {
            return when (viewType) {
                // Any view type other than 1 inflates a page row.
                1 ->
                    PageSorterGroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.navigation_page_sorter_group_view, parent, /* attachToRoot = */ false))
                else ->
                    PageSorterPageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.navigation_page_sorter_page_view, parent, /* attachToRoot = */ false))
            }
        }

        override fun getItemCount(): Int {
            return sortedGroupsAndPages.size
        }

        override fun onBindViewHolder(holder: PageSorterViewHolder, position: Int) {
            when (holder.itemViewType) {
                1 -> {
                    // show the group/section
                    NavigationPageSorterGroupViewBinding.bind(holder.itemView).run {
                        // The cast holds because view type 1 is returned only for group items.
                        val groupViewModel = sortedGroupsAndPages[position] as NavigationPageSorterGroupViewModel
                        navigationPageSorterGroupTitle.setText(groupViewModel.title)
                    }
                }
                else -> {
                    // show the page with index, title, and preview
                    NavigationPageSorterPageViewBinding.bind(holder.itemView).run {
                        // Shows the adapter position at once; the title binding below replaces it
                        // with the 1-based page number when the title flow emits.
                        navigationPageSorterPageTitle.setText(position.toString())
                        val pageViewModel = sortedGroupsAndPages[position] as NavigationPageSorterPageViewModel
                        holder.itemView.setOnClickListener {
                            pageViewModel.open()
                            viewModel.hidePageSorterPagePopupMenu()
                        }
                        // Looks up an id resource named after the 1-based page number, e.g.
                        // pageIndex 0 gives navigation_page_sorter_page_1. getIdentifier returns 0
                        // when no such resource exists, and the row then keeps its current id.
                        val resourceId = context.resources.getIdentifier("navigation_page_sorter_page_${pageViewModel.pageIndex + 1}", "id", context.packageName)
                        if (resourceId != 0) {
                            holder.itemView.id = resourceId
                        }
                        navigationPageSorterPopupToggle.setOnClickListener { view ->
                            // adjust the position of the popup menu next to the toggle
                            intArrayOf(0, 0).let { xy ->
                                view.getLocationInWindow(xy)
                                // Both guidelines use window coordinates: the horizontal one goes
                                // to the toggle's vertical centre and the vertical one to its
                                // right edge. For example, a 48x48 toggle at (600, 200) gives 224
                                // and 648.
                                navigationPageSorterPopupMenuHorizontalGuideline.setGuidelineBegin(xy[1] + view.measuredHeight / 2)
                                pageBackgroundPageSorterVerticalGuideline.setGuidelineBegin(xy[0] + view.measuredWidth)
                            }

                            // toggle the popup menu
                            viewModel.togglePageSorterPopupMenu()
                        }
                        // The job is kept on the holder so onViewRecycled can cancel these
                        // bindings. Otherwise a recycled row would go on receiving updates from
                        // the page it showed before.
                        holder.job = launchSubLifecycleUI {
                            this@PageSorterPopupUI.bind(pageViewModel.title) { pageTitle ->
                                // pages are 1-based
                                var text = (pageViewModel.pageIndex + 1).toString()
                                // A title is appended only if it is non-blank and not a default
                                // timestamp. For example, index 2 titled Notes shows "3 - Notes",
                                // while a blank title shows just "3".
                                if (pageTitle.isNotBlank() && !isPageTitleADefaultTimestamp(pageTitle)) {
                                    text += " - $pageTitle"
                                }
                                // set the page number and page title
                                navigationPageSorterPageTitle.setText(text)
                                Timber.d("Position $position, title $text")
                            }

                            // An empty byte array clears the image without decoding. A non-empty
                            // array is decoded whole, and if BitmapFactory cannot decode it, it
                            // returns null, which also clears the image.
                            this@PageSorterPopupUI.bind(pageViewModel.preview) { bitmapByteArray ->
                                // use the page thumbnail image as page preview
                                navigationPageSorterPagePreview.setImageBitmap(
                                    if (bitmapByteArray.isNotEmpty())
                                        BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.size)
                                    else
                                        null
                                )
                            }

                            this@PageSorterPopupUI.bind(pageViewModel.unsupportedContentBadgeVisibility) { visible ->
                                unsupportedPageContentBadge.visibility = visible.toVisibleOrGone()
                            }

                            // The row is marked activated while its page is the open one.
                            this@PageSorterPopupUI.bind(pageViewModel.isOpen) { pageBackground ->
                                holder.itemView.isActivated = pageBackground
                            }

                            this@PageSorterPopupUI.bind(pageViewModel.isPageBackgroundEditingVisible) { visible ->
                                navigationPageSorterPopupMenuChangeBackground.visibility = if (visible) View.VISIBLE else View.GONE
                                navigationPageSorterPopupMenuChangeBackgroundDivider.visibility = if (visible) View.VISIBLE else View.GONE
                            }

                            this@PageSorterPopupUI.bind(pageViewModel.isPageSizeEditingVisible) { visible ->
                                navigationPageSorterPopupMenuChangePageSize.visibility = if (visible) View.VISIBLE else View.GONE
                                navigationPageSorterPopupMenuChangePageSizeDivider.visibility = if (visible) View.VISIBLE else View.GONE
                            }

                            // A disabled toggle does not fire its click listener, so the popup
                            // menu can be opened only from the open page's row.
                            this@PageSorterPopupUI.bind(pageViewModel.isOpen) { isOpen ->
                                // handle the popup toggle being (un)clickable
                                navigationPageSorterPopupToggle.isEnabled = isOpen
                                navigationPageSorterPopupToggle.isClickable = isOpen
                            }
                        }
                    }
                }
            }
        }

        /**
         * Ends the row's bindings before the holder is reused for another position. Group holders
         * never get a job, so the null-safe cancel does nothing for them.
         */
        override fun onViewRecycled(holder: PageSorterViewHolder) {
            super.onViewRecycled(holder)
            holder.job?.cancel()
        }
    }

    class PageSorterGroupViewHolder(itemView: View) : PageSorterViewHolder(itemView)
    class PageSorterPageViewHolder(itemView: View) : PageSorterViewHolder(itemView)

    sealed class PageSorterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set only for page rows in onBindViewHolder and cancelled in onViewRecycled.
         */
        var job: Job? = null
    }
}
