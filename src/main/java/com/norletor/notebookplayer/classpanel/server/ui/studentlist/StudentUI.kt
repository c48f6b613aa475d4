/*
 * Fills one student row from a StudentViewModel. The name and guest label are set once. Checkbox
 * visibility, the selected look and the enabled state follow the model's flows. A click on the row
 * asks the model to flip selection, and the checkbox updates only when isSelected emits back.
 */
package com.norletor.notebookplayer.classpanel.server.ui.studentlist

import android.graphics.Typeface
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.norletor.classpanel.R
import com.norletor.classpanel.databinding.ClassPanelStudentListViewItemBinding
import com.norletor.commonplayer.ui.ScopedLifecycleUI
import com.norletor.commonplayer.view.toVisibleOrGone
import kotlinx.coroutines.CoroutineScope

class StudentUI(
    scope: CoroutineScope,
    lifecycleOwner: LifecycleOwner,
    binding: ClassPanelStudentListViewItemBinding,
    studentViewModel: StudentViewModel,
) : ScopedLifecycleUI(scope, lifecycleOwner) {
    private val studentListItemName = binding.studentListItemName
    private val studentListItemGuestLabel = binding.studentListItemGuestLabel
    private val studentListItemCheckbox = binding.studentListItemCheckbox
    private val rootView = binding.root
    private val context = rootView.context
    init {
        studentListItemName.text = studentViewModel.student.name
        // The label shows the resource string wrapped in parentheses.
        studentListItemGuestLabel.text = "(${context.resources.getString(R.string.class_panel_student_list_guest_label)})"
        studentListItemGuestLabel.visibility = toVisibleOrGone(studentViewModel.student.isGuest)
        bind(studentViewModel.isEditing) {
            studentListItemCheckbox.visibility = toVisibleOrGone(it)
        }
        bind(studentViewModel.isSelected) {
            studentListItemCheckbox.isChecked = it
            // Selected rows get the bold font family and the highlight background. Unselected rows
            // get the regular font and a transparent background.
            studentListItemName.typeface = Typeface.create(
                context.getString(if (it) R.string.class_panel_bold_font else R.string.class_panel_regular_font),
                Typeface.NORMAL,
            )
            rootView.background = ContextCompat.getDrawable(context, if (it) R.color.class_panel_student_list_item_selected else android.R.color.transparent)
        }
        bind(studentViewModel.isEnabled) {
            rootView.isEnabled = it
        }
        rootView.setOnClickListener {
            // Reads the checkbox, not the model, so the request is the opposite of what the row
            // currently shows.
            studentViewModel.setSelected(!studentListItemCheckbox.isChecked)
        }
    }
}
