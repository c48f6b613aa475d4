/*
 * Backs a RecyclerView with a list of template item view models and picks one of three layouts for
 * each row from the item's placeholder flags. Each inflated view goes to the supplied creator to
 * make a holder. Rows are bound when they are shown and unbound when they are recycled, and
 * populate swaps in a whole new list.
 */
package com.norletor.iqplayer.template.category.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.norletor.iqplayer.R
import com.norletor.iqplayer.template.category.TemplateItemViewModel

class TemplateUIAdapter(
    @LayoutRes
    val itemLayoutId: Int,
    private val itemUICreator: (View) -> TemplatesItemUI,
) : RecyclerView.Adapter<TemplatesItemUI>() {

    private val items: MutableList<TemplateItemViewModel> = mutableListOf()
    private var inflater: LayoutInflater? = null

    override fun onBindViewHolder(holder: TemplatesItemUI, position: Int) =
        holder.bind(items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplatesItemUI {
        // The inflater is made lazily from the first parent's context and reused for later
        // holders.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.context)
        }
        val inflater = checkNotNull(inflater)
        // Real templates use the layout passed in, and any unknown type falls back to the
        // placeholder layout.
        return when (viewType) {
            TEMPLATE_LAYOUT -> inflater.inflate(itemLayoutId, parent, false)
            TEMPLATE_PLACEHOLDER_LAYOUT -> inflater.inflate(
                R.layout.templates_item_placeholder_view,
                parent,
                false
            )
            TEMPLATE_DEFAULT_PLACEHOLDER_LAYOUT->inflater.inflate(
            R.layout.templates_default_item_placeholder_view,
                parent,
                false
        )
            else -> inflater.inflate(R.layout.templates_item_placeholder_view, parent, false)
        }.let { itemView -> itemUICreator(itemView) }
    }

    override fun getItemViewType(position: Int): Int {
        // isPlaceholder is checked first, and an item with neither flag gets TEMPLATE_LAYOUT.
        return if (items[position].isPlaceholder) {
            TEMPLATE_PLACEHOLDER_LAYOUT
        } else if (items[position].isDefaultPlaceholder) {
            TEMPLATE_DEFAULT_PLACEHOLDER_LAYOUT
        } else
            TEMPLATE_LAYOUT
    }

    override fun onViewRecycled(holder: TemplatesItemUI) {
        super.onViewRecycled(holder)
        // Unbinding on recycle marks the item unbound and clears any preview load before the
        // holder is reused.
        holder.unbind()
    }

    override fun getItemCount(): Int = items.size

    fun populate(updatedItems: List<TemplateItemViewModel>) {
        items.clear()
        items.addAll(updatedItems)
        notifyDataSetChanged()
    }
}
