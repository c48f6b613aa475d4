/*
 * Binds the radar popup's views to flows from RadarViewModel, reached through ViewModelFacade. The
 * overridden bind first calls the base bind, then hands each flow and its handler to the base
 * class's bind. Radar bounds place the checkmark overlay and clip the radar view. The viewport,
 * preview and grid values are passed to RadarView's setters. The popup's visibility comes from the
 * facade's isVisible.
 */
package com.norletor.iqplayer.radar.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.BitmapFactory
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import com.norletor.commonplayer.ui.LateBindingVisibilityUI
import com.norletor.commonplayer.ui.VisibilitySource
import com.norletor.commonplayer.view.setVisibleOrGone
import com.norletor.iqplayer.databinding.RadarPopupBinding
import com.norletor.iqplayer.radar.viewmodel.RadarViewModel
import com.norletor.iqplayer.util.android.toRect
import com.norletor.iqplayer.util.android.toRectF
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

private const val ALPHA_MAX_VALUE = 1f
private const val ALPHA_MIN_VALUE = 0f
private const val ALPHA_PROPERTY_KEY = "alpha"

class RadarUI(
    lifecycleOwner: LifecycleOwner,
    binding: RadarPopupBinding,
) : LateBindingVisibilityUI<RadarUI.ViewModelFacade>(lifecycleOwner, binding.root) {
    private val radarMoreSpaceCheckmark = binding.radarMoreSpaceCheckmark
    private val radarView = binding.radarView
    /**
     * The fade-out's 400 ms start delay counts from the end of the fade-in, because the two run
     * sequentially: 200 ms in, a 400 ms hold, then 150 ms out, about 750 ms in all.
     */
    private val checkmarkAnimator = AnimatorSet().apply {
        val fadeIn = ObjectAnimator.ofFloat(radarMoreSpaceCheckmark, ALPHA_PROPERTY_KEY, ALPHA_MIN_VALUE, ALPHA_MAX_VALUE).setDuration(200)
        val fadeOut = ObjectAnimator.ofFloat(radarMoreSpaceCheckmark, ALPHA_PROPERTY_KEY, ALPHA_MAX_VALUE, ALPHA_MIN_VALUE).setDuration(150)
            .apply { startDelay = 400 }
        playSequentially(fadeIn, fadeOut)
    }

    override fun bind(scope: CoroutineScope, facade: ViewModelFacade) {
        // Runs before the helpers below, which read viewModel.
        super.bind(scope, facade)
        bindToRadarBounds()
        bindToMoreSpaceCheckmark()
        bindToViewport()
        bindToPreview()
        bindToCoordinates()
    }

    private fun bindToRadarBounds() {
        bind(viewModel.radarViewModel.radarBounds) { radarBounds ->
            val left = radarBounds.left
            val top = radarBounds.top
            // The size comes from the edges, and toInt truncates fractions. For example, left 10.5
            // and right 110.9 give a width of 100 and a leftMargin of 10.
            val width = (radarBounds.right - left).toInt()
            val height = (radarBounds.bottom - top).toInt()
            radarMoreSpaceCheckmark.layoutParams = FrameLayout
                .LayoutParams(width, height)
                .apply {
                    leftMargin = left.toInt()
                    topMargin = top.toInt()
                }
            // The radar view is clipped to the same rectangle, so anything it draws outside the
            // radar bounds is hidden.
            radarView.clipBounds = radarBounds.toRect()
        }
    }

    private fun bindToMoreSpaceCheckmark() {
        bind(viewModel.radarViewModel.isMoreSpaceCheckVisible) { isVisible ->
            radarMoreSpaceCheckmark.setVisibleOrGone(isVisible)
            // The animation restarts from the beginning each time the checkmark becomes visible.
            // Cancelling it on hide stops a fade that is still running.
            if (isVisible) checkmarkAnimator.start() else checkmarkAnimator.cancel()
        }
    }

    private fun bindToViewport() {
        val viewport = viewModel.radarViewModel.viewports
        bind(viewport) { radarView.setViewport(it.toRectF()) }
    }

    private fun bindToPreview() {
        bind(viewModel.radarViewModel.previewBounds) { radarView.setPreviewBounds(it.toRectF()) }
        bind(viewModel.radarViewModel.previews) { preview ->
            val previewBitmap = BitmapFactory.decodeByteArray(preview, 0, preview.size)
            radarView.setPreview(previewBitmap)
        }
    }

    private fun bindToCoordinates() {
        // combine emits only after both flows have emitted at least once. After that, a change in
        // either flow pairs it with the latest value of the other.
        bind(
            combine(
                viewModel.radarViewModel.xGridCoordinates,
                viewModel.radarViewModel.yGridCoordinates
            ) { x, y -> x to y }
        ) { (x, y) ->
            radarView.setGrid(x.toFloats(), y.toFloats())
        }
    }

    private fun List<Double>.toFloats() = map { it.toFloat() }

    /**
     * isVisible defaults to the view model's isRadarVisible, but a caller can supply another flow.
     */
    data class ViewModelFacade(
        val radarViewModel: RadarViewModel,
        override val isVisible: Flow<Boolean> = radarViewModel.isRadarVisible,
    ) : VisibilitySource
}
