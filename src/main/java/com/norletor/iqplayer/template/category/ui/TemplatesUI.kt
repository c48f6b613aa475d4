/*
 * Displays a template category's items: bind attaches the adapter and a grid layout manager to the
 * list, then subscribes to the view model's items and hands each emitted value to the adapter.
 * Items can only appear after bind has run, because the adapter is attached only there.
 */
package com.norletor.iqplayer.template.category.ui

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norletor.commonplayer.ui.LateBindingVisibilityUI
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.TemplatesCategoryViewBinding
import com.norletor.iqplayer.template.category.TemplateCategoryViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Templates UI class.
 * Sets up a two-column grid RecyclerView of template items
 */
class TemplatesUI(
    lifecycleOwner: LifecycleOwner,
    binding: TemplatesCategoryViewBinding
) : LateBindingVisibilityUI<TemplateCategoryViewModel>(lifecycleOwner, binding.root) {
    private val templatesCategoryList: RecyclerView = binding.templatesCategoryList
    /**
     * One adapter is created per UI and kept for its lifetime. Each inflated templates_item_view
     * is wrapped in a TemplatesItemUI.
     */
    private val adapter: TemplateUIAdapter = TemplateUIAdapter(R.layout.templates_item_view) {
        TemplatesItemUI(it)
    }

    override fun bind(scope: CoroutineScope, viewModel: TemplateCategoryViewModel) {
        super.bind(scope, viewModel)

        templatesCategoryList.adapter = adapter
        templatesCategoryList.layoutManager = GridLayoutManager(templatesCategoryList.context, 2)

        bind(this.viewModel.items) {
            adapter.populate(it)
        }
    }
}
