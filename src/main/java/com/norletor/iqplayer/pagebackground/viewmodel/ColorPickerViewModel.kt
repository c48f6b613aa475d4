/*
 * Reads and writes the fill color of color swatch ImageViews. Each swatch background must be a
 * DrawableContainer whose first two children are LayerDrawables with a GradientDrawable as layer
 * 0. setRecentColors paints four recent swatches through setBackground. getBackground reads a
 * swatch's color back. locateView returns a view's on-screen bounds.
 */
package com.norletor.iqplayer.pagebackground.viewmodel

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.ImageView
import com.norletor.iqplayer.databinding.PickColorBinding
import java.util.HashSet

class ColorPickerViewModel {

    private fun setBackground(imageView: ImageView, color: String) {
        // Any other background structure fails these casts with ClassCastException.
        val mBackground = imageView.background.constantState as DrawableContainer.DrawableContainerState
        val mBackgroundContainers = mBackground.children
        val colorLayerDrawable = mBackgroundContainers[0] as LayerDrawable
        val whiteLayerDrawable = mBackgroundContainers[1] as LayerDrawable

        val colorRoundedRectangleGradientDraw = colorLayerDrawable.getDrawable(0) as GradientDrawable
        val whiteRoundedGradientDrawable = whiteLayerDrawable.getDrawable(0) as GradientDrawable

        // Both children get the same color, so the swatch looks the same in either state.
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
        colorRoundedRectangleGradientDraw.setColor(Color.parseColor(color))
        whiteRoundedGradientDrawable.setColor(Color.parseColor(color))
    }

    /**
     * Reads only child 0's color.
     */
    fun getBackground(imageView: ImageView):Int {
        val mBackground = imageView.background.constantState as DrawableContainer.DrawableContainerState
        val mBackgroundContainers = mBackground.children
        val colorLayerDrawable = mBackgroundContainers[0] as LayerDrawable
        val colorRoundedRectangleGradientDraw = colorLayerDrawable.getDrawable(0) as GradientDrawable
        val color = colorRoundedRectangleGradientDraw.color

        // GradientDrawable.color is a nullable ColorStateList, so a gradient with no color set
        // throws here.
        return color!!.defaultColor
    }

    /**
     * Example: a location of (100, 200) on a 40x30 view gives Rect(100, 200, 140, 230).
     */
    fun locateView(view: View): Rect? {
        val location = IntArray(2)
        try {
            view.getLocationOnScreen(location)
        } catch(e: NullPointerException) {
            // A NullPointerException during the lookup is reported as null, not thrown.
            return null
        }

        val rect = Rect()
        rect.left = location[0]
        rect.top = location[1]
        rect.right = rect.left + view.width
        rect.bottom = rect.top + view.height
        return rect
    }

    fun setRecentColors(pickColorBinding: PickColorBinding, recentColors: HashSet<String>) {
       // Takes the set's iteration order in reverse, so element 3 goes to the first swatch. The
       // set needs at least four elements, or elementAt throws IndexOutOfBoundsException.
       setBackground(pickColorBinding.recentColor1, recentColors.elementAt(3))
       setBackground(pickColorBinding.recentColor2, recentColors.elementAt(2))
       setBackground(pickColorBinding.recentColor3, recentColors.elementAt(1))
       setBackground(pickColorBinding.recentColor4, recentColors.elementAt(0))
    }

}
