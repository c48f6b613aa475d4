/*
 * Feeds DiffUtil: matching ids decide which rows are kept, moved, inserted or removed, and equals
 * decides whether a kept row must be redrawn.
 */
package com.norletor.commondynamiccontentlib.ui

import androidx.recyclerview.widget.DiffUtil
import com.norletor.commondynamiccontentlib.models.WidgetOnlineModel

/**
 * Compares two lists of online widgets: the same id is the same item.
 */
class WidgetManifestsDiffUtils(
    private val oldList: List<WidgetOnlineModel>,
    private val newList: List<WidgetOnlineModel>
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition].id == newList[newItemPosition].id

    /**
     * Uses the model's equals, so an item with the same id but an unequal model is rebound rather
     * than removed and inserted again.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition] == newList[newItemPosition]
}
