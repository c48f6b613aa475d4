package com.norletor.commondynamiccontentlib.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts spacing pixels to the right of every grid item but those of the last column.
 */
class RightColumnItemSpacingItemDecoration(
    private val columns: Int,
    private val spacing: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.right = if (position % columns == columns - 1) 0 else spacing
    }
}
