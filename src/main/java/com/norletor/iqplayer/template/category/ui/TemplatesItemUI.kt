/*
 * Holds one template row. bind stores the item, sets the title, preview and click handling for
 * real templates only, and marks the item bound. unbind reverses these steps, so the two calls
 * must be paired for each item.
 */
package com.norletor.iqplayer.template.category.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.TemplatesItemViewBinding
import com.norletor.iqplayer.template.category.TemplateItemViewModel

class TemplatesItemUI(
    private val containerView: View,
) : RecyclerView.ViewHolder(containerView) {

    private var itemViewModel: TemplateItemViewModel? = null
    /**
     * Stays a no-op for placeholders, so unbind can always call it.
     */
    private var clearGlide: () -> Unit = { }

    fun bind(templateItemViewModel: TemplateItemViewModel) {
        this.itemViewModel = templateItemViewModel
        if (templateItemViewModel.isNotPlaceholder) {
            // Only real templates are bound through TemplatesItemViewBinding, so placeholder rows
            // get no listener, title or image.
            val binding = TemplatesItemViewBinding.bind(containerView)
            with(binding) {
                templatesItemContainer.id = templateItemViewModel.templateAccessID
                templatesItemContainer.setOnClickListener {
                    templateItemViewModel.onItemClicked()
                }
                templatesItemTitle.text = templateItemViewModel.templateTitle
                // skipMemoryCache(true) makes Glide load the preview without using its memory
                // cache.
                Glide.with(root).load(templateItemViewModel.templatePreview)
                    .placeholder(R.drawable.image_search_placeholder).skipMemoryCache(true)
                    .into(templatesItemPreview)
                // Ensure we release Glide target and clear image on unbind view.
                clearGlide = {
                    Glide.with(root).clear(templatesItemPreview)
                }
            }
        }
        templateItemViewModel.onViewBound()
    }

    fun unbind() {
        itemViewModel?.onViewUnbound()
        clearGlide()
        this.itemViewModel = null
        clearGlide = { }
    }
}
