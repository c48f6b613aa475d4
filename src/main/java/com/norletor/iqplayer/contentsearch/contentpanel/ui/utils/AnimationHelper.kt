/*
 * Animates a semi-transparent copy of an image view so it slides toward the centre of a parent
 * group, then removes the copy. translateToPoint builds the copy, adds it to the parent, and
 * defers measuring until a post runs. calculateTargetPosition then supplies the offset, and the
 * animation's end callback removes the copy.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.ui.utils

import android.graphics.PointF
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import com.norletor.commonplayer.view.rectInWindow

internal object AnimationHelper {
    fun translateToPoint(view: ImageView, parent: ViewGroup, duration: Long) {
        val animatedView = copyImageView(view)
        animatedView.alpha = SEMI_TRANSPARENT
        parent.addView(animatedView)

        // Measuring is queued behind the addView call so that the copy's window rect is read later
        // rather than at the moment it is added.
        animatedView.post {
            val position = calculateTargetPosition(animatedView, parent)
            val repeatedAnimation = TranslateAnimation(
                0f, position.x, 0f, position.y
            )
            repeatedAnimation.duration = duration
            // Keeps the copy drawn at the end point until onAnimationEnd removes it from the
            // parent.
            repeatedAnimation.fillAfter = true
            repeatedAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    parent.removeView(animatedView)
                }
            })
            animatedView.startAnimation(repeatedAnimation)
        }
    }

    private fun copyImageView(view: ImageView): ImageView {
        val cloneView = ImageView(view.context)
        cloneView.setPadding(
            view.paddingLeft,
            view.paddingTop,
            view.paddingRight,
            view.paddingBottom
        )
        cloneView.setImageDrawable(view.drawable)
        cloneView.x = view.rectInWindow.left.toFloat()
        cloneView.y = view.rectInWindow.top.toFloat()
        cloneView.layoutParams = ViewGroup.LayoutParams(
            view.width, view.height
        )
        return cloneView
    }

    private fun calculateTargetPosition(
        animatedView: View,
        parent: ViewGroup
    ): PointF {
        val rectOfView: Rect = animatedView.rectInWindow
        val rectOfParent = Rect()
        parent.getGlobalVisibleRect(rectOfParent)
        // The result is an offset between centres, for example parent centre (500, 800) and view
        // centre (100, 200) give (400, 600).
        return PointF(
            (rectOfParent.exactCenterX() - rectOfView.exactCenterX()),
            (rectOfParent.exactCenterY() - rectOfView.exactCenterY())
        )
    }

    private const val SEMI_TRANSPARENT = .85f
}
