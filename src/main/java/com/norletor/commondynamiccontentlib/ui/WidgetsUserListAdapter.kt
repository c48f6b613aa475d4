/*
 * Binds the local templates to a grid of WidgetGridItemView cells. The item count is padded up to
 * whole rows, so positions past the last template render as empty spacers. The host registers
 * click, delete and rename callbacks, and setEditing switches every cell in or out of rename mode
 * by rebinding the whole grid.
 */
package com.norletor.commondynamiccontentlib.ui

import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import com.norletor.commondynamiccontentshared.models.WidgetTemplate

private const val nbColumnsCount = 4

/**
 * Grid of the local widget templates. The last row is filled up with empty spacer cells, and in
 * editing mode each title can be renamed and each template deleted.
 */
class WidgetListAdapter : RecyclerView.Adapter<WidgetListAdapter.WidgetViewHolder>() {

    private val widgets = arrayListOf<WidgetTemplate>()
    private var onItemClick: ((WidgetTemplate) -> Unit)? = null
    private var onItemDeleteClicked: ((String, (Boolean) -> Unit) -> Unit)? = null
    private var onItemEdited: ((WidgetTemplate, String) -> Unit)? = null

    var isEditing = false
        private set

    fun setOnItemClick(callback: (WidgetTemplate) -> Unit) {
        onItemClick = callback
    }

    fun setOnItemDeleteClicked(callback: (templateId: String, onEditing: (Boolean) -> Unit) -> Unit) {
        onItemDeleteClicked = callback
    }

    fun setOnItemEdited(callback: (WidgetTemplate, newName: String) -> Unit) {
        onItemEdited = callback
    }

    fun setData(newWidgets: List<WidgetTemplate>) {
        widgets.clear()
        widgets.addAll(newWidgets)
        notifyDataSetChanged()
    }

    fun setEditing(editing: Boolean) {
        isEditing = editing
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        WidgetViewHolder(WidgetGridItemView(parent.context))

    override fun onBindViewHolder(holder: WidgetViewHolder, position: Int) {
        // getOrNull turns padding positions into null, which setItem shows as a spacer.
        holder.setItem(widgets.getOrNull(position))
    }

    /**
     * Rounds up to a multiple of four: five templates give (5 + 3) / 4 * 4 = 8 cells, the last
     * three blank, and zero templates give zero cells.
     */
    override fun getItemCount(): Int =
        (widgets.size + nbColumnsCount - 1) / nbColumnsCount * nbColumnsCount

    inner class WidgetViewHolder(private val view: WidgetGridItemView) : RecyclerView.ViewHolder(view) {
        private var widget: WidgetTemplate? = null

        /**
         * Listeners are set once per holder and read the widget field when the event fires, so a
         * recycled holder reports the template it is bound to now.
         */
        init {
            view.setOnClickListener {
                widget?.let { onItemClick?.invoke(it) }
            }
            // The callback handed back lets the delete handler set the cell's editing flag. While
            // that flag is true, the cell shows its progress bar and hides the delete button.
            view.deleteButton.setOnClickListener {
                widget?.let { template ->
                    onItemDeleteClicked?.invoke(template.id) { editing -> view.editing = editing }
                }
            }
            view.editableTitleView.setOnEditorActionListener { textView, actionId, _ ->
                val template = widget
                if (actionId == EditorInfo.IME_ACTION_DONE && template != null) {
                    onItemEdited?.invoke(template, textView.text.toString())
                }
                // Returning false leaves the editor action to its default handling after the
                // rename has been reported.
                false
            }
        }

        fun setItem(template: WidgetTemplate?) {
            widget = template
            view.empty = template == null
            view.title = template?.name ?: ""
            // Spacer cells never become editable. Each bind also clears any editing state left
            // over from the cell's previous item.
            view.editable = isEditing && template != null
            view.deletable = true
            view.editing = false
        }
    }
}
