/*
 * Shows a dropdown of actions for the selected annotations next to an adorner, driven by an
 * AnnotationAdornerDropdownViewModel wrapped in a facade. The constructor installs click and
 * layout listeners at once, but each one goes through nullableViewModel, so they do nothing until
 * bind supplies a view model. bind subscribes to view-model flows that show or hide each action
 * button and fill the text suggestion row. It also records the adorner center from adorner clicks,
 * and the layout listener later reads that center to place the menu. Touches on the navigation
 * intercept view and command bar clicks dismiss the menu.
 */
package com.norletor.iqplayer.workspace.ui

import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import com.norletor.commonplayer.ui.LateBindingVisibilityUI
import com.norletor.commonplayer.ui.VisibilitySource
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.util.commandbar.CommandBarHelper
import com.norletor.iqplayer.workspace.viewmodel.AnnotationAdornerDropdownViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Lays out and wires the annotation dropdown; the base class gets the dropdown root view and the
 * facade type.
 */
class AnnotationAdornerDropdownUI(
    lifecycleOwner: LifecycleOwner,
    private val activityBinding: WhiteboardActivityBinding,
    private val commandBarHelper: CommandBarHelper,
) :
    LateBindingVisibilityUI<AnnotationAdornerDropdownUI.ViewModelFacade>(
        lifecycleOwner = lifecycleOwner,
        view = activityBinding.annotationAdornerDropdown.root
    ) {
    /**
     * Pairs the dropdown view model with the visibility flow the base class expects, which
     * defaults to the view model's isDropDownVisibles.
     */
    data class ViewModelFacade(
        val annotationAdornerDropdown: AnnotationAdornerDropdownViewModel,
        override val isVisible: Flow<Boolean> = annotationAdornerDropdown.isDropDownVisibles
    ) : VisibilitySource

    private val binding = activityBinding.annotationAdornerDropdown
    private val annotationAdornerDropdownDelete = binding.annotationAdornerDropdownDelete
    private val lock = binding.annotationAdornerDropdownLock
    private val unlock = binding.annotationAdornerDropdownUnlock
    private val group = binding.annotationAdornerDropdownGroup
    private val ungroup = binding.annotationAdornerDropdownUngroup
    private val clone = binding.annotationAdornerDropdownClone
    private val infiniteClonerOn = binding.annotationAdornerDropdownInfiniteClonerOn
    private val infiniteClonerOff = binding.annotationAdornerDropdownInfiniteClonerOff
    private val textConversion = binding.annotationAdornerDropdownTextConversion
    private val bringToFront = binding.annotationAdornerDropdownBringToFront
    private val sendToBack = binding.annotationAdornerDropdownSendToBack

    /**
     * Last adorner center taken from adornerClicks; it stays 0,0 until the first click arrives
     * after bind, and each layout pass reads it.
     */
    private var adornerCenterX: Int = 0
    private var adornerCenterY: Int = 0

    init {
        listenToLayoutChanges()
        listenToUI()
    }

    override fun bind(s: CoroutineScope, vs: ViewModelFacade) {
        super.bind(s, vs)

        // Only stores the center, and the menu is moved on the next layout change, so a click that
        // causes no relayout leaves the menu where it was.
        viewModel.annotationAdornerDropdown.adornerClicks bind { options ->
            adornerCenterX = options.adornerCenterX
            adornerCenterY = options.adornerCenterY
        }

        // Any touch outside the menu that reaches the intercept view, or any command bar click,
        // closes the dropdown.
        activityBinding.navigationTouchInterceptView.touch bind {
            viewModel.annotationAdornerDropdown.dismiss()
        }

        commandBarHelper.click bind {
            viewModel.annotationAdornerDropdown.dismiss()
        }

        viewModel.annotationAdornerDropdown.deleteVisibleSignals bind { isVisible ->
            annotationAdornerDropdownDelete.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        viewModel.annotationAdornerDropdown.textConversionVisibleSignals bindLatest { isVisible ->
            textConversion.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        // Fills the fixed set of suggestion views from the front and hides the rest; the row is
        // hidden outright when the list is empty.
        viewModel.annotationAdornerDropdown.textSuggestionsSignals bindLatest { suggestions ->
            val maxCount = binding.annotationAdornerDropdownTextSuggestions.childCount
            if (suggestions.isEmpty()) {
                binding.annotationAdornerDropdownTextSuggestions.visibility = View.GONE
            } else {
                binding.annotationAdornerDropdownTextSuggestions.visibility = View.VISIBLE
                // With 5 suggestions and 3 children, n is 3 and the hiding loop runs zero times;
                // with 2 suggestions, children 0 and 1 show and child 2 is hidden.
                val n = suggestions.size.coerceAtMost(maxCount)
                suggestions.subList(0, n).forEachIndexed { i, s ->
                    val tv = binding.annotationAdornerDropdownTextSuggestions.getChildAt(i) as TextView
                    // The listener is replaced on every emission, so a click always sends the
                    // suggestion text now shown in that slot.
                    tv.setOnClickListener {
                        viewModel.annotationAdornerDropdown.handleTextSuggestion(s)
                    }
                    tv.text = s
                    tv.visibility = View.VISIBLE
                }
                for (i in n until maxCount) {
                    binding.annotationAdornerDropdownTextSuggestions.getChildAt(i).visibility = View.GONE
                }
            }
        }

        viewModel.annotationAdornerDropdown.lockVisibleSignals bind { isVisible ->
            lock.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
        viewModel.annotationAdornerDropdown.unlockVisibleSignals bind { isVisible ->
            unlock.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
        viewModel.annotationAdornerDropdown.groupVisibleSignals bind { isVisible ->
            group.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
        viewModel.annotationAdornerDropdown.ungroupVisibleSignals bind { isVisible ->
            ungroup.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        viewModel.annotationAdornerDropdown.cloneVisibleSignals bind { isVisible ->
            clone.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        viewModel.annotationAdornerDropdown.infiniteClonerOnVisibleSignal bind { isVisible ->
            infiniteClonerOn.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
        viewModel.annotationAdornerDropdown.infiniteClonerOffVisibleSignal bind { isVisible ->
            infiniteClonerOff.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        viewModel.annotationAdornerDropdown.bringToFrontSignal bind { isVisible ->
            bringToFront.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        viewModel.annotationAdornerDropdown.sendToBackSignal bind { isVisible ->
            sendToBack.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    // Repositions the dropdown next to the adorner whenever its layout changes.
    private fun listenToLayoutChanges() {
        // Runs after every layout of the dropdown root and asks the view model for a position that
        // fits the menu next to the adorner.
        binding.root.addOnLayoutChangeListener { _, _, _, right, bottom, _, _, _, _ ->
            nullableViewModel?.let { viewModel ->
                val chevronHorizontalOffset = activityBinding.root.resources.getDimension(R.dimen.workspace_dropdown_chevron_horizontal_offset)
                val chevronVerticalOffset = activityBinding.root.resources.getDimension(R.dimen.workspace_dropdown_chevron_vertical_offset)
                // Uses the activity root's edges as the container bounds; these are relative to
                // its own parent.
                val containerBoundaries = activityBinding.root.run {
                    Rect(left, top, this.right, this.bottom)
                }
                // Built from the menu's new right and bottom edges in its parent, so the rect runs
                // from the origin to those edges rather than just covering the menu's own size.
                val screenBoundaries = Rect(0, 0, right, bottom)
                val options = Point(adornerCenterX, adornerCenterY)
                // The chevron offsets are pixel dimensions, truncated to whole pixels by toInt.
                val chevronOffset = Point(chevronHorizontalOffset.toInt(), chevronVerticalOffset.toInt())
                val cords = viewModel.annotationAdornerDropdown.fitDropdownMenuOnScreen(
                    cwbRect = containerBoundaries,
                    contextMenuRect = screenBoundaries,
                    adornerCenterPoint = options,
                    contextMenuOffsets = chevronOffset)
                // Setting x and y moves the view by translation, so the returned point becomes the
                // menu's on-screen top-left corner.
                binding.root.x = cords.x.toFloat()
                binding.root.y = cords.y.toFloat()
            }
        }
    }

    /**
     * Each button forwards its click to the view model's matching action, and clicks made before
     * bind are ignored.
     */
    private fun listenToUI() {
        annotationAdornerDropdownDelete.setOnClickListener {
            nullableViewModel?.let { viewModel ->
                viewModel.annotationAdornerDropdown.removeAnnotations()
            }
        }

        textConversion.setOnClickListener {
            nullableViewModel?.let { viewModel ->
                viewModel.annotationAdornerDropdown.handleTextConversion()
            }
        }

        lock.setOnClickListener {
            nullableViewModel?.let { viewModel ->
                viewModel.annotationAdornerDropdown.lockAnnotations()
            }
        }

        unlock.setOnClickListener {
            nullableViewModel?.let { viewModel ->
                viewModel.annotationAdornerDropdown.unlockAnnotations()
            }
        }

        group.setOnClickListener {
            nullableViewModel?.let { viewModel ->
                viewModel.annotationAdornerDropdown.groupAnnotations()
            }
        }

        ungroup.setOnClickListener {
            nullableViewModel?.let { viewModel ->
                viewModel.annotationAdornerDropdown.ungroupAnnotations()
            }
        }

        clone.setOnClickListener {
            nullableViewModel?.let { viewModel ->
                viewModel.annotationAdornerDropdown.cloneAnnotations()
            }
        }

        // Both infinite cloner buttons call setInfiniteCloner, and the flows bound above choose
        // which of the two is visible.
        infiniteClonerOn.setOnClickListener {
            nullableViewModel?.let { viewModel ->
                viewModel.annotationAdornerDropdown.setInfiniteCloner(true)
            }
        }

        infiniteClonerOff.setOnClickListener {
            nullableViewModel?.let { viewModel ->
                viewModel.annotationAdornerDropdown.setInfiniteCloner(false)
            }
        }

        bringToFront.setOnClickListener {
            nullableViewModel?.let { viewModel ->
                viewModel.annotationAdornerDropdown.bringToFront()
            }
        }

        sendToBack.setOnClickListener {
            nullableViewModel?.let { viewModel ->
                viewModel.annotationAdornerDropdown.sendToBack()
            }
        }
    }
}
