/*
 * Shows the default template category as a horizontal list inside the templates panel. The facade
 * supplies visibility from the panel view model, and each list of items that the category emits
 * replaces the adapter's contents.
 */
package com.norletor.iqplayer.template.category.ui

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norletor.commonplayer.ui.LateBindingVisibilityUI
import com.norletor.commonplayer.ui.VisibilitySource
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.TemplatesPanelViewBinding
import com.norletor.iqplayer.template.category.DefaultTemplateViewModel
import com.norletor.iqplayer.template.panel.TemplatePanelViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class DefaultTemplatesUI(
    lifecycleOwner: LifecycleOwner,
    binding: TemplatesPanelViewBinding,
) : LateBindingVisibilityUI<DefaultTemplatesUI.ViewModelFacade>(
    lifecycleOwner, binding.root
) {

    private val templatesDefaultList: RecyclerView = binding.templatesDefaultCategoryView.templatesDefaultList

    private val adapter =
        TemplateUIAdapter(R.layout.templates_default_item_view) { TemplatesItemUI(it) }

    override fun bind(s: CoroutineScope, vs: ViewModelFacade) {
        super.bind(s, vs)

        with(templatesDefaultList) {
            adapter = this@DefaultTemplatesUI.adapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }

        // Each emitted list fully replaces the adapter's items through populate, which refreshes
        // the whole list instead of working out a difference.
        bind(viewModel.templateCategory.items) {
            adapter.populate(it)
        }
    }

    /**
     * isVisible defaults to the panel's visibility, so this list shows and hides with the panel
     * unless another flow is passed.
     */
    data class ViewModelFacade(
        val templatePanel: TemplatePanelViewModel,
        val templateCategory: DefaultTemplateViewModel,
        override val isVisible: Flow<Boolean> = templatePanel.isVisible,
    ) : VisibilitySource
}
