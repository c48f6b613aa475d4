/*
 * Builds a round radio-button swatch that previews a page background. Each assignment of
 * backgroundPreviewDrawable rebuilds the background as two layers: a selection circle shown only
 * when checked, and the preview rounded into a circle. The preview is inset by the ring thickness
 * so the circle shows around it as a ring. Corner radii are read from diameter at each rebuild, so
 * diameter should be set before the preview.
 */
package com.norletor.iqplayer.pagebackground.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.VectorDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.core.graphics.drawable.toBitmap
import com.norletor.iqplayer.R

class PageBackgroundButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatRadioButton(context, attrs, defStyleAttr) {

    /**
     * Read at each rebuild for corner radii. Its value during construction, 0, is also what sizes
     * the layout params in init.
     */
    var diameter: Int = 0
    private var selectedCircleThickness: Int = 0
    private var selectedCircleColor: Int = 0
    /**
     * Each assignment replaces the background, and null leaves the button with no background.
     */
    var backgroundPreviewDrawable: Drawable? = null
        set(value) {
            field = value
            background = createButtonImage()
        }

    init {
        selectedCircleThickness = context.resources.getDimensionPixelOffset(R.dimen.page_background_selected_circle_thickness)
        selectedCircleColor = ContextCompat.getColor(context, R.color.page_background_default_selected_circle_color)
        //Don't show buttonDrawable in the radio button.
        buttonDrawable = ColorDrawable(Color.TRANSPARENT)
        // Sized from diameter as it stands during construction, so a later change to diameter does
        // not resize these params.
        layoutParams = LinearLayout.LayoutParams(diameter, diameter)
        // backgroundPreviewDrawable is still null at this point, so no background is set here.
        background = createButtonImage()
        elevation = context.resources.getDimension(R.dimen.page_background_popup_item_elevation)
    }

    /**
     * Returns null while there is no preview drawable.
     */
    private fun createButtonImage(): LayerDrawable? {
        if (backgroundPreviewDrawable == null) return null

        val buttonImageLayers = arrayOfNulls<Drawable>(2)
        // The checked state draws the filled circle, and the empty state set matches every other
        // state and draws nothing. The checked entry must be added first, because a
        // StateListDrawable uses the first state that matches.
        val isCheckedBackground = StateListDrawable()
        isCheckedBackground.addState(
            intArrayOf(android.R.attr.state_checked),
            createSelectedCircleDrawable()
        )
        isCheckedBackground.addState(
            intArrayOf(),
            ColorDrawable(Color.TRANSPARENT)
        )

        buttonImageLayers[0] = isCheckedBackground
        buttonImageLayers[1] = createRoundedBackgroundPreview()
        val buttonImage = LayerDrawable(buttonImageLayers)

        val circleThickness = selectedCircleThickness
        // Insets only the preview layer on all four sides. For example, with a 48-pixel button and
        // a 4-pixel thickness, the preview fills the inner 40 by 40 and a 4-pixel ring shows when
        // checked.
        buttonImage.setLayerInset(
            1,
            circleThickness,
            circleThickness,
            circleThickness,
            circleThickness
        )

        return buttonImage
    }

    private fun createSelectedCircleDrawable(): GradientDrawable {
        val selectedCircle = GradientDrawable()
        selectedCircle.setColor(selectedCircleColor)
        // Half the diameter rounds the rectangle into a circle, and a diameter of 0 leaves the
        // corners square.
        selectedCircle.cornerRadius = diameter / 2f
        return selectedCircle
    }

    private fun createRoundedBackgroundPreview(): RoundedBitmapDrawable? {
        var roundedBackgroundPreview: RoundedBitmapDrawable? = null
        backgroundPreviewDrawable.also { bg ->
            when {
                // Bitmaps are wrapped as they are, vectors are rasterized at their intrinsic size,
                // and colors are rasterized at the layout params size. Any other drawable type
                // leaves the result null.
                bg is BitmapDrawable -> {
                    roundedBackgroundPreview =
                        RoundedBitmapDrawableFactory.create(resources, bg.bitmap)
                    roundedBackgroundPreview?.cornerRadius = diameter / 2f
                }
                bg is VectorDrawable -> {
                    val roundedBackgroundPreviewBitmap = bg.toBitmap(bg.intrinsicWidth,
                        bg.intrinsicHeight,null)
                    roundedBackgroundPreview =
                        RoundedBitmapDrawableFactory.create(resources, roundedBackgroundPreviewBitmap)
                    roundedBackgroundPreview?.cornerRadius = diameter / 2f
                }
                bg is ColorDrawable -> {
                    val roundedBackgroundPreviewBitmap =
                        bg.toBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888)
                    roundedBackgroundPreview =
                        RoundedBitmapDrawableFactory.create(resources, roundedBackgroundPreviewBitmap)
                    roundedBackgroundPreview?.cornerRadius = diameter / 2f
                }
            }
        }
        return roundedBackgroundPreview
    }

}
