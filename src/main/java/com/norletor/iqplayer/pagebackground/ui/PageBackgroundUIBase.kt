/*
 * Builds and drives a horizontal RecyclerView of page-background buttons, one per Choice constant,
 * backed by a PageBackgroundViewModel. configurePopupAppearance sets up the layout manager,
 * adapter and edge spacing. Each view holder binds a Choice to a PageBackgroundButton and follows
 * the view model's selected-background and enabled flows through a per-holder launcher. Clicking a
 * button that is already checked applies a color, turns a vector drawable into a JPEG image
 * background, or opens the color picker. Fading of the strip goes through
 * PageSorterPopupMenuAnimator, and picker visibility goes through ColorPickerUI; both share
 * containerView.
 */
package com.norletor.iqplayer.pagebackground.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norletor.bindings.cwbdocument.ImageBrush
import com.norletor.bindings.cwbdocument.ImageFillStyle
import com.norletor.bindings.cwbdocument.RecordVersion
import com.norletor.bindings.cwbdocument.createPageStyleRecordHandle
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.util.kotlin.latestLauncher
import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.iqplayer.lesson.domain.BytesLessonResource
import com.norletor.iqplayer.navigation.ui.PageSorterPopupMenuAnimator
import com.norletor.iqplayer.pagebackground.viewmodel.PageBackground
import com.norletor.iqplayer.pagebackground.viewmodel.PageBackgroundViewModel
import java.io.ByteArrayOutputStream
import java.util.UUID
import kotlinx.coroutines.flow.onEach

abstract class PageBackgroundUIBase(lifecycleOwner: LifecycleOwner, private val containerView: RecyclerView) :
        LateBindingLifecycleUI<PageBackgroundViewModel>(lifecycleOwner) {

  private val animator = PageSorterPopupMenuAnimator(containerView)
  private val colorPickerUI = ColorPickerUI(containerView)

  protected fun fadeInAndMakeVisible() = animator.fadeInAndMakeVisible()

  protected fun fadeOutAndMakeGone() = animator.fadeOutAndMakeGone()

  /**
   * The adapter captures the viewModel value at the moment of the call, and the decoration is
   * added after the adapter, which getItemOffsets depends on through parent.adapter.
   */
  protected fun configurePopupAppearance(pageBackgroundButtonLayoutId: Int,
                                         buttonDiameter: Int,
                                         edgeOffset: Int): Unit = containerView.run {
    layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    adapter = PageBackgroundAdapter(context, pageBackgroundButtonLayoutId, buttonDiameter, viewModel)
    addItemDecoration(
        EdgeItemDecoration(edgeOffset, context)
    )
  }

  internal class EdgeItemDecoration(private val edgeOffset: Int, context: Context) : RecyclerView.ItemDecoration() {
    private val attrs = intArrayOf(android.R.attr.listDivider)

    private var divider: Drawable? = null

    init {
      with(context.obtainStyledAttributes(attrs)) {
        divider = getDrawable(0)
        recycle()
      }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
      // The first item gets edgeOffset on its left. The last item gets edgeOffset on
      // its right.
      if (parent.getChildAdapterPosition(view) == 0)
        outRect.left = edgeOffset
      // With a single item, position 0 is also the last position, so that item gets edgeOffset on
      // both sides.
      if (parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1)
        outRect.right = edgeOffset
    }
  }

  protected fun isColorPickerShowing() = colorPickerUI.isColorPickerVisible()

  protected fun hideColorPicker() = colorPickerUI.hideColorPicker()

  private inner class PageBackgroundAdapter(context: Context, private val pageBackgroundButtonLayoutId: Int,
                                            private val buttonDiameter: Int, private val pageBackgroundViewModel: PageBackgroundViewModel) : RecyclerView.Adapter<PageBackgroundViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageBackgroundViewHolder = PageBackgroundViewHolder(
        inflater.inflate(pageBackgroundButtonLayoutId, parent, false), buttonDiameter, pageBackgroundViewModel)

    private val inflater = LayoutInflater.from(context)

    // Positions map straight onto Choice.values() in declaration order, so adding a Choice
    // constant adds a button.
    override fun getItemCount(): Int = Choice.values().size

    override fun onBindViewHolder(holder: PageBackgroundViewHolder, position: Int) {
      holder.bindItem(Choice.values()[position])
    }

    override fun onViewRecycled(holder: PageBackgroundViewHolder) {
      super.onViewRecycled(holder)
      // An empty block is launched through the same itemLauncher that bindItem uses to start its
      // flow collectors.
      holder.itemLauncher.launch { }
    }
  }

  private inner class PageBackgroundViewHolder(itemView: View,
                                               private val buttonDiameter: Int,
                                               private val pageBackgroundViewModel: PageBackgroundViewModel) :
      RecyclerView.ViewHolder(itemView) {
    /**
     * Each holder gets its own launcher from the UI's scope, so the flow work of one item is kept
     * apart from the others.
     */
    val itemLauncher = scope.latestLauncher()

    /**
     * The cast throws if the layout inflated from pageBackgroundButtonLayoutId is not a
     * PageBackgroundButton.
     */
    fun bindItem(choice: Choice) = with(itemView as PageBackgroundButton) {
      diameter = buttonDiameter
      id = choice.resId
      backgroundPreviewDrawable = ContextCompat.getDrawable(context, choice.resId)

      // The color choice shows a bold white ellipsis over its preview, marking it as the entry
      // that opens the picker.
      if (choice.pageBackground is PageBackground.COLOR) {
        setTextColor(Color.WHITE)
        text = "⋯"
        typeface = Typeface.DEFAULT_BOLD
        textSize = 20f
        gravity = Gravity.CENTER
      }

      // Both collectors are started with launchWithStackIn(this), so they run as children of this
      // one launch on the holder's launcher.
      itemLauncher.launch {
        pageBackgroundViewModel.selectedBackgrounds.onEach { selectedBackground ->
          isChecked = selectedBackground == choice.pageBackground
          // A checked color choice previews its customColor and takes that value as its view id.
          // When it is unchecked, the preview falls back to black.
          if (choice.pageBackground is PageBackground.COLOR) {
            if (isChecked) {
              id = choice.pageBackground.customColor
              backgroundPreviewDrawable = ColorDrawable(choice.pageBackground.customColor)
            } else {
              backgroundPreviewDrawable = ColorDrawable(Color.BLACK)
            }

          }
        }.launchWithStackIn(this)
        pageBackgroundViewModel.isEnableds.onEach { isEnabled ->
          itemView.isEnabled = isEnabled
        }.launchWithStackIn(this)
      }
      // The listener acts only while isChecked is true. On an unchecked button, no branch of the
      // when matches.
      setOnClickListener {
        when {
          isChecked && choice.content is ChoiceColor -> {
            hideColorPicker()
            // colorId is resolved against containerView's context, and the resulting ARGB int is
            // sent together with this choice's background.
            pageBackgroundViewModel.chooseColor(ContextCompat.getColor(containerView.context, choice.content.colorId),
                choice.pageBackground)
          }
          isChecked && choice.content is ChoiceImage -> {
            chooseImage(choice.content, choice.pageBackground)
          }
          isChecked && choice.content is ChoicePicker -> {
            openPicker(choice.pageBackground, itemView, pageBackgroundViewModel)
          }
        }
      }
    }

    /**
     * The drawable is loaded at the screen's densityDpi and must be a VectorDrawable, or an
     * IllegalArgumentException is thrown. The picker has already been hidden by that point. The
     * vector is drawn at its intrinsic pixel size, so one of 96 by 96 px becomes a 96 by 96
     * ARGB_8888 bitmap, a JPEG at quality 100, and an ImageBrush of 96f by 96f set to Repeat.
     */
    private fun chooseImage(
        content: ChoiceImage,
        pageBackground: PageBackground
    ) {
      hideColorPicker()
      val imageId = UUID.randomUUID()
      val displayMetrics = containerView.resources.displayMetrics
      val density = displayMetrics.densityDpi
      val d =
          ResourcesCompat.getDrawableForDensity(containerView.resources, content.drawableId, density, null)
      (d as? VectorDrawable)?.let {
        val b = d.toBitmap(d.intrinsicWidth, d.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val stream = ByteArrayOutputStream()
        b.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        pageBackgroundViewModel.chooseImageBackground(
            pageBackground,
            createPageStyleRecordHandle(RecordVersion.V2)
                .apply {
                  id = UUID.randomUUID()
                  background =
                      ImageBrush(imageId.toString(), b.width.toFloat(), b.height.toFloat(), ImageFillStyle.Repeat)
                },
            BytesLessonResource("image/jpeg", stream.toByteArray())
        )
      } ?: throw IllegalArgumentException("Drawable resource was not of an expected type vector")
    }

    private fun openPicker(
        pageBackground: PageBackground,
        button: View,
        pageBackgroundViewModel: PageBackgroundViewModel
    ) {
      // A click while the picker is already visible does nothing, so one button cannot open a
      // second picker on top of the first.
      if (!colorPickerUI.isColorPickerVisible()) {
        colorPickerUI.openPicker(scope, pageBackground, button, pageBackgroundViewModel)
      }
    }
  }

  /**
   * Forwards straight to colorPickerUI, just as pickerFadeOutAndMakeGone does below.
   */
  protected fun pickerFadeInAndMakeVisible() {
    colorPickerUI.pickerFadeInAndMakeVisible()
  }

  protected fun pickerFadeOutAndMakeGone() {
    colorPickerUI.pickerFadeOutAndMakeGone()
  }
}
