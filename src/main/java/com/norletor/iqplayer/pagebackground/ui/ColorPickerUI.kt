/*
 * Shows a popup for picking a page background color, made of a color wheel and four recent-color
 * swatches that are inflated anew on each openPicker call. The popup content fades in and out
 * through a PageSorterPopupMenuAnimator. The window is placed when the fade-in starts and
 * dismissed when the fade-out ends. Picks from the wheel or a swatch both go through
 * setPageBackgroundColor, which hands the color to the PageBackgroundViewModel and updates the
 * button preview. Recent colors are kept per account id in a private SharedPreferences file.
 * openPicker must run before the fade methods, since it sets the lateinit view model and animator.
 */
package com.norletor.iqplayer.pagebackground.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow

import androidx.recyclerview.widget.RecyclerView

import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.iqplayer.App
import com.norletor.iqplayer.databinding.PickColorBinding
import com.norletor.iqplayer.navigation.ui.PageSorterPopupMenuAnimator
import com.norletor.iqplayer.pagebackground.viewmodel.ColorPickerViewModel
import com.norletor.iqplayer.pagebackground.viewmodel.PageBackground
import com.norletor.iqplayer.pagebackground.viewmodel.PageBackgroundViewModel
import com.norletor.penpicker.Location
import com.norletor.penpicker.internal.InkPropertiesViewState

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

class ColorPickerUI(private val containerView: RecyclerView) {

    /**
     * One window is reused by every openPicker call; only its content view is replaced each time.
     */
    private val colorPickerWindow = PopupWindow(containerView.context)
    private lateinit var pageBackgroundViewModel : PageBackgroundViewModel
    private lateinit var pickerAnimator: PageSorterPopupMenuAnimator
    internal val colorPickerViewModel = ColorPickerViewModel()
    /**
     * Captured on each openPicker and read when the fade-in starts, to choose how the window is
     * placed.
     */
    private var isPageSorterUIVisible = false
    private val preferences: SharedPreferences =
        containerView.context.getSharedPreferences("colorpicker", Context.MODE_PRIVATE)

    fun pickerFadeInAndMakeVisible()  {
        pickerAnimator.fadeInAndMakeVisible()
    }

    fun pickerFadeOutAndMakeGone() {
        pickerAnimator.fadeOutAndMakeGone()
    }

    internal suspend fun getAccountId(): String {
        return App.smartIdProvider.fetchAccountId()
    }

    fun openPicker(scope: CoroutineScope, pageBackground: PageBackground, button: View, viewModel: PageBackgroundViewModel) {
        pageBackgroundViewModel = viewModel
        val binding = PickColorBinding.inflate(LayoutInflater.from(containerView.context))
        // Starts true, so wheel selections are ignored until the moving listener reports false.
        var temporary: Boolean = true
        val editor = preferences.edit()
        // A negative Int prints as eight hex digits despite the width of six, so -1 becomes
        // "#FFFFFFFF". The cast holds because setOf returns a LinkedHashSet, whose insertion order
        // the later eviction relies on.
        val recentColors = setOf(
            String.format("#%06X", -1),
            String.format("#%06X", -65536),
            String.format("#%06X", -16711936),
            String.format("#%06X", -16776961)
        ) as HashSet<String>
        isPageSorterUIVisible = pageBackgroundViewModel.isPageSorterUIVisible()
        // Recent colors are stored under the current account id.
        scope.launchWithStack {
            try {
                val accountId = getAccountId()
                // A stored set replaces the defaults only when it is non-empty; its entries are
                // copied in rather than kept by reference.
                val wereColors = preferences.getStringSet(accountId, HashSet())!!
                if (wereColors.isNotEmpty()) {
                    recentColors.clear()
                    recentColors.addAll(wereColors)
                }
                colorPickerViewModel.setRecentColors(binding, recentColors)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Timber.e(e)
            }
        }
        // Each swatch reads its color back from its ImageView through the view model, so all four
        // handlers share one path.
        binding.recentColor1.setOnClickListener { v ->
            var background = colorPickerViewModel.getBackground(v as ImageView)
            setPageBackgroundColor(background, pageBackground, button)
        }
        binding.recentColor2.setOnClickListener { v ->
            var background = colorPickerViewModel.getBackground(v as ImageView)
            setPageBackgroundColor(background, pageBackground, button)
        }
        binding.recentColor3.setOnClickListener { v ->
            var background = colorPickerViewModel.getBackground(v as ImageView)
            setPageBackgroundColor(background, pageBackground, button)
        }
        binding.recentColor4.setOnClickListener { v ->
            var background = colorPickerViewModel.getBackground(v as ImageView)
            setPageBackgroundColor(background, pageBackground, button)
        }
        // This state is built only to supply the wheel's initial custom color.
        val state = InkPropertiesViewState(
            containerView.resources, initialBrushIndex = 1,
            initialInkColor = Color.BLACK,
            initialCustomColor = Color.BLACK,
            initialPenWidthIndex = 2,
            penWidths = IntArray(4),
            location = Location.Left,
            background = Color.BLACK,
            initialEraserWidthIndex = 2,
            temporaryPentype = false
        )
        binding.colorPickerWheel.setColor(state.customColor)
        binding.colorPickerWheel.setOnMovingListener { value ->
            temporary = value
        }
        binding.colorPickerWheel.setOnColorSelectedListener { value ->
            if (!temporary) {
                setPageBackgroundColor(value, pageBackground, button)
                scope.launchWithStack {
                    // add returns false for a color already in the set, and then the set and
                    // swatches stay as they are. A new color makes five entries, and removing the
                    // first in iteration order (the oldest) brings the set back to four.
                    if (recentColors.add(String.format("#%06X", value))) {
                        recentColors.remove(recentColors.elementAt(0))
                        colorPickerViewModel.setRecentColors(binding, recentColors)
                    }
                    // The set is saved even when unchanged, as a copy stored under the current
                    // account id.
                    val accountId = getAccountId()
                    editor.putStringSet(accountId, recentColors.toHashSet())
                    editor.apply()
                }
            }
        }
        // A popup still showing from an earlier call starts fading out before its content is
        // replaced.
        hideColorPicker()
        colorPickerWindow.contentView = binding.root
        // A fresh animator wraps each new content view, so the fade listeners belong to this
        // opening only.
        pickerAnimator = PageSorterPopupMenuAnimator(colorPickerWindow.contentView)
        pickerAnimator.fadeInAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                if (isPageSorterUIVisible) {
                    var rect = colorPickerViewModel.locateView(containerView)!!;
                    // Near the top, the window drops below the list. With a list 1000 wide and a
                    // 100-wide button, the x offset is 500 - 100 = 400.
                    if(rect.top< 300) {
                        colorPickerWindow.showAsDropDown(
                            containerView,
                            (rect.right - rect.left) / 2 - button.width,
                            0
                        )
                    } else {
                        colorPickerWindow.showAsDropDown(
                            containerView, button.width * 3 ,
                            colorPickerWindow.height - containerView.height * 5
                        )
                    }
                } else {
                    // Without the page sorter, the window is anchored to the bottom edge, with a y
                    // offset taken from the button's position and width.
                    colorPickerWindow.showAtLocation(
                        containerView,
                        Gravity.BOTTOM,
                        0,
                        button.left + button.top - button.measuredWidth
                    )
                }
                colorPickerWindow.isOutsideTouchable = true
            }
        })
        pickerFadeInAndMakeVisible()
    }

    private fun setPageBackgroundColor(background: Int, pageBackground: PageBackground, button: View) {
        // The casts after this call throw if the background is not PageBackground.COLOR or the
        // button is not a PageBackgroundButton, and by then the view model has already received
        // the color.
        pageBackgroundViewModel.chooseColor(background, pageBackground)
        (pageBackground as PageBackground.COLOR).customColor = background
        (button as PageBackgroundButton).backgroundPreviewDrawable = ColorDrawable(background)
    }

    fun hideColorPicker() {
        if (colorPickerWindow.isShowing) {
            pickerFadeOutAndMakeGone()
            pickerAnimator.fadeOutAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Dismissing only at the end of the animation keeps the window on screen while
                    // the fade-out plays.
                    colorPickerWindow.dismiss()
                }
            })
        }
    }

    fun isColorPickerVisible(): Boolean {
        // Reports the window's state, so it stays true during a fade-out until dismiss runs.
        return colorPickerWindow.isShowing
    }
}
