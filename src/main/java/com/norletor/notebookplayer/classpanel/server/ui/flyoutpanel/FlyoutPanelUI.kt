/*
 * Keeps the class panel's flyout in step with its view model. Once bind runs, it collects the view
 * model's animated visibility, class-code loading flag, class code and QR bitmap, and writes each
 * one to the matching views. Taps on the toggle button or on the class info view launch a
 * coroutine in the bound scope that asks the view model to toggle visibility. The new state then
 * comes back through the visibility binding. The join and go-to texts are set once at bind time
 * from the view model's panel type and subdomain flags, so they do not follow later changes to
 * those values.
 */
package com.norletor.notebookplayer.classpanel.server.ui.flyoutpanel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.animation.AccelerateInterpolator

import androidx.lifecycle.LifecycleOwner

import com.norletor.classpanel.R
import com.norletor.classpanel.databinding.ClassPanelWithNetworkViewBinding
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.commonplayer.view.toInvisibleOrVisible
import com.norletor.commonplayer.view.toVisibleOrGone
import com.norletor.commonplayer.view.toVisibleOrInvisible

import kotlinx.coroutines.CoroutineScope

internal class FlyoutPanelUI(
    lifecycleOwner: LifecycleOwner,
    binding: ClassPanelWithNetworkViewBinding,
) :
    LateBindingLifecycleUI<FlyoutPanelViewModel>(lifecycleOwner) {

    private val context = binding.root.context
    private val classPanelFlyoutPanelView =
        binding.classPanelFlyoutPanelView
    private val classPanelToggleFlyoutPanelButton = binding.classPanelToggleFlyoutPanelButton
    private val classInfoView = binding.classInfoView

    private val flyoutPanelClassCodeLoading =
        classPanelFlyoutPanelView.flyoutPanelClassCodeLoading
    private val flyoutPanelClassCode =
        classPanelFlyoutPanelView.flyoutPanelClassCode
    private val flyoutPanelJoinClassText =
        classPanelFlyoutPanelView.flyoutPanelJoinClassText
    private val flyoutPanelGoToText =
        classPanelFlyoutPanelView.flyoutPanelGoToText
    private val flyoutPanelGoToSite =
        classPanelFlyoutPanelView.flyoutPanelGoToSite
    private val flyoutPanelQRCode =
        classPanelFlyoutPanelView.flyoutPanelQrCode
    private val flyoutPanelQrLoading =
        classPanelFlyoutPanelView.flyoutPanelQrCodeLoading

    /**
     * super.bind runs first because every helper below reads viewModel or scope.
     */
    override fun bind(s: CoroutineScope, vm: FlyoutPanelViewModel) {
        super.bind(s, vm)

        bindFlyoutPanelToAnimatedVisibility()
        bindClassCodeToClassCodeLoading()
        bindClassCodeTextToClassCode()
        bindQRCodeToQRCodeBitmap()
        setOnClickListeners()
        setFlyoutPanelJoinClassText()
        setFlyoutPanelGoToText()
    }

    private fun bindFlyoutPanelToAnimatedVisibility() {
        // The animate flag decides between a slide and an instant switch. Without animation,
        // isVisible false gives GONE rather than INVISIBLE, so the panel frees its layout space.
        bind(viewModel.animatedVisibility) { animatedVisibility ->
            val visibility = animatedVisibility.isVisible
            if (animatedVisibility.animate)
                if (visibility) animateSlideIntoView()
                else animateSlideOutOfView()
            else classPanelFlyoutPanelView.root.visibility =
                toVisibleOrGone(visibility)

            // The icon follows the target state at once, even while a slide is still running.
            classPanelToggleFlyoutPanelButton.setImageResource(
                if (visibility) R.drawable.class_panel_flyout_button_open
                else R.drawable.class_panel_flyout_button_close
            )
        }
    }

    private fun bindClassCodeToClassCodeLoading() {
        // While loading, the code and the QR image become INVISIBLE rather than GONE, so they keep
        // their space and the panel does not resize when content arrives. The code spinner is GONE
        // when not loading, but the QR spinner is only made INVISIBLE here.
        bind(viewModel.isClassCodeLoading) { isLoading ->
            flyoutPanelClassCodeLoading.visibility = toVisibleOrGone(isLoading)

            flyoutPanelClassCode.visibility = isLoading.toInvisibleOrVisible()
            flyoutPanelQrLoading.visibility = isLoading.toVisibleOrInvisible()
            flyoutPanelQRCode.visibility = isLoading.toInvisibleOrVisible()
        }
    }

    private fun bindClassCodeTextToClassCode() {
        bind(viewModel.classCode) { classCode ->
            flyoutPanelClassCode.text = classCode
        }
    }

    private fun bindQRCodeToQRCodeBitmap() {
        bind(viewModel.qrCodeBitmap) { qrCodeBitmap ->
            flyoutPanelQRCode.setImageBitmap(qrCodeBitmap)
            // The QR spinner is removed as soon as a bitmap arrives, whatever the loading flag
            // says. A later loading true shows it again through the loading binding.
            flyoutPanelQrLoading.visibility = View.GONE
        }
    }

    private fun setOnClickListeners() {
        // Both tap targets run the same toggle. It is launched in a coroutine because the view
        // model call runs inside one.
        classPanelToggleFlyoutPanelButton.setOnClickListener {
            scope.launchWithStack {
                viewModel.toggleFlyoutPanelVisibility()
            }
        }
        classInfoView.root.setOnClickListener {
            scope.launchWithStack {
                viewModel.toggleFlyoutPanelVisibility()
            }
        }
    }

    private fun setFlyoutPanelJoinClassText() {
        // Education panels put the class name into a format string, and other panels show a fixed
        // session text.
        flyoutPanelJoinClassText.text =
            if (viewModel.isEducationPanel)
                context.getString(
                    R.string.class_panel_join_class_format,
                    viewModel.className
                )
            else context.getString(R.string.class_panel_join_session)
    }

    private fun setFlyoutPanelGoToText() {
        flyoutPanelGoToText.text =
            if (viewModel.isEducationPanel)
                context.getString(R.string.class_panel_students_go_to)
            else context.getString(R.string.class_panel_participants_go_to)

        // Education on the prod subdomain gives a fixed student URL, education elsewhere formats
        // the URL with the subdomain, and any other panel gets the enterprise URL.
        flyoutPanelGoToSite.text =
            if (viewModel.isEducationPanel) {
                if (viewModel.isProdSubdomain)
                    context.getString(R.string.class_panel_student_url_prod)
                else context.getString(
                    R.string.class_panel_student_url_non_prod_format,
                    viewModel.subdomain
                )
            } else context.getString(R.string.class_panel_enterprise_url)
    }

    private fun animateSlideIntoView() {
        val view = classPanelFlyoutPanelView.root
        // Start fully off-screen to the left and transparent, then slide in
        view.translationX = -view.width.toFloat()
        view.alpha = 0f
        // translationXBy is relative, so a width of 300 moves the view from -300 back to 0 while
        // it fades in.
        view.animate()
            .translationXBy(view.width.toFloat())
            .alpha(1f)
            .setDuration(200)
            .setInterpolator(AccelerateInterpolator())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // Visibility is set when the animation starts, so a GONE panel becomes visible
                    // before the first frame of the slide.
                    view.visibility = View.VISIBLE
                }
            })
    }

    private fun animateSlideOutOfView() {
        val view = classPanelFlyoutPanelView.root
        // The slide moves left by the view's width from its current position, so from rest a width
        // of 300 ends at -300.
        view.animate()
            .translationXBy(-view.width.toFloat())
            .alpha(0f)
            .setDuration(200)
            .setInterpolator(AccelerateInterpolator())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Hide and restore the resting position and opacity
                    view.visibility = View.GONE
                    view.translationX = 0f
                    view.alpha = 1f
                }
            })
    }
}
