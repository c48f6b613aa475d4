/*
 * Shows online widgets in a vertical list. Each row has a thumbnail, the name, the description,
 * and bold-labelled lines of subjects and grades. setData diffs the new list against the held one,
 * so only changed rows are notified and rebound. A click on a row is forwarded to onItemClick with
 * the model currently bound to it.
 */
package com.norletor.commondynamiccontentlib.ui

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.norletor.commondynamiccontentlib.R
import com.norletor.commondynamiccontentlib.models.WidgetOnlineModel
import com.squareup.picasso.Picasso

/**
 * Adapter for showing available widgets online
 *
 * A callback must be provided for the click events on items.
 */
class WidgetsOnlineListAdapter(private val context: Context):
        RecyclerView.Adapter<WidgetsOnlineListAdapter.WidgetOnlineViewHolder>() {

    // ArrayList containing the widgets available online
    private val widgets = arrayListOf<WidgetOnlineModel>()

    // Use a diff util to notify a range change of data.
    fun setData(newWidgets: List<WidgetOnlineModel>) {
        // calculateDiff finishes before the list is cleared, so replacing the contents of the list
        // the callback was given does not change the computed updates.
        val result = DiffUtil.calculateDiff(WidgetManifestsDiffUtils(widgets, newWidgets))
        result.dispatchUpdatesTo(this)
        widgets.clear()
        widgets.addAll(newWidgets)
    }

    var onItemClick: ((WidgetOnlineModel) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WidgetOnlineViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.widget_online_item, parent, false)

        return WidgetOnlineViewHolder(view)
    }

    override fun onBindViewHolder(holder: WidgetOnlineViewHolder, position: Int) {
        holder.setItem(widgets[position])
    }

    override fun getItemCount(): Int = widgets.size

    // Internal ViewHolder
    // Shows an online widget with its thumbnail, title, description, subjects and grades
    inner class WidgetOnlineViewHolder(private val view: View):
            RecyclerView.ViewHolder(view) {
        var widgetOnline: WidgetOnlineModel? = null

        init {
            // Reads widgetOnline at click time, so a listener set once per holder stays correct
            // after rebinding. Nothing is sent before setItem has run or while onItemClick is
            // null.
            view.setOnClickListener {
                widgetOnline?.let { widget -> onItemClick?.invoke(widget) }
            }
        }

        fun setItem(widget: WidgetOnlineModel) {
            widgetOnline = widget
            // Picasso loads the thumbnail asynchronously into the row's image view.
            Picasso.with(context).load(widget.thumbnail).into(view.findViewById<ImageView>(R.id.widget_thumbnail))
            view.findViewById<TextView>(R.id.widget_title).text = widget.name
            view.findViewById<TextView>(R.id.widget_description).text = widget.description

            // Formatting subjects
            val subjects = context.getString(R.string.subjects)
            val subjectsBuilder = SpannableStringBuilder("$subjects: ${widget.subjects.joinToString(", ")}")
            // Bolds the label and the colon after it: for a label of n characters, the span runs
            // from 0 to n + 1.
            subjectsBuilder.setSpan(StyleSpan(Typeface.BOLD), 0, subjects.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            view.findViewById<TextView>(R.id.widget_subjects).text = subjectsBuilder

            // Formatting grades
            val gradesList = formatGrades(widget.grades)
            val grades = context.getString(R.string.grades)
            val gradesBuilder = SpannableStringBuilder("$grades: ${gradesList.joinToString(", ")}")
            gradesBuilder.setSpan(StyleSpan(Typeface.BOLD), 0, grades.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            view.findViewById<TextView>(R.id.widget_grades).text = gradesBuilder
        }

        // Formats grade numbers as display strings according to the application language
        private fun formatGrades(grades: List<Int>): List<String> =
            grades.map { grade ->
                when (grade) {
                    // Grades 0 and 1 map to named levels and 14 to its own string. Any other value
                    // is shown one lower, so 5 displays as 4.
                    0 -> context.getString(R.string.pre_k)
                    1 -> context.getString(R.string.kindergarten)
                    14 -> context.getString(R.string.post_secondary)
                    else -> (grade - 1).toString()
                }
            }
    }
}
