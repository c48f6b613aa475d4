/*
 * View type codes returned by getItemViewType and matched in onCreateViewHolder.
 */
package com.norletor.iqplayer.template.category.ui

// RecyclerView item layout
internal const val TEMPLATE_LAYOUT = 0
internal const val TEMPLATE_PLACEHOLDER_LAYOUT = 1
internal const val TEMPLATE_DEFAULT_PLACEHOLDER_LAYOUT = 2
