/*
 * Fades a view in and out with two reusable alpha animators, making it visible when a fade-in
 * starts and gone when a fade-out ends. Each public call cancels the opposite animator before
 * starting its own.
 */
package com.norletor.iqplayer.navigation.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

class PageSorterPopupMenuAnimator(view: View) {
    val fadeInAnimator = createFadeInAnimator(view)
    val fadeOutAnimator = createFadeOutAnimator(view)

    private fun createFadeInAnimator(view: View): ObjectAnimator {
        val fadeInTime = 300.toLong()
        val animator = ObjectAnimator
            .ofFloat(view, "alpha", 0.0f, 1.0f)
            .setDuration(fadeInTime)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                view.visibility = View.VISIBLE
            }
        })
        return animator
    }

    private fun createFadeOutAnimator(view: View): ObjectAnimator {
        val fadeOutTime = 500.toLong()
        val animator = ObjectAnimator
            .ofFloat(view, "alpha", 1.0f, 0.0f)
            .setDuration(fadeOutTime)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.visibility = View.GONE
            }
        })
        return animator
    }

    /**
     * Cancelling first matters: cancelling a running fade-out still fires its end callback, which
     * hides the view. The fade-in's start callback then makes the view visible again.
     */
    fun fadeInAndMakeVisible() {
        fadeOutAnimator.cancel()
        fadeInAnimator.start()
    }

    fun fadeOutAndMakeGone() {
        fadeInAnimator.cancel()
        fadeOutAnimator.start()
    }
}
