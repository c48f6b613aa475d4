/*
 * Binds a student list screen to a StudentListViewModel. Clicks on the edit, cancel, remove and
 * select-all controls are forwarded to the view model, and the view model's streams drive the
 * adapter contents, button visibility, enabled state, labels and the select-all checkbox. The view
 * references are taken from the binding at construction. bind must then supply the scope and view
 * model before anything reacts. A lifecycle observer registered during binding resets selection
 * and editing on pause.
 */
package com.norletor.notebookplayer.classpanel.server.ui.studentlist

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norletor.classpanel.R
import com.norletor.classpanel.databinding.ClassPanelStudentListViewBinding
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.view.RippleEffectButton
import com.norletor.commonplayer.view.toGoneOrVisible
import com.norletor.commonplayer.view.toVisibleOrGone
import kotlinx.coroutines.CoroutineScope

/**
 * Each view is read once from the binding, so this instance always works on the same inflated
 * layout.
 */
internal class StudentListUI(
    lifecycleOwner: LifecycleOwner,
    binding: ClassPanelStudentListViewBinding
)

    : LateBindingLifecycleUI<StudentListViewModel>(lifecycleOwner) {

    private val context:                     Context = binding.root.context

    private val studentList:                RecyclerView = binding.studentList

    private val studentListEditButton:       RippleEffectButton = binding.studentListEditButton
    private val studentListSelectAllCheckbox:     CheckBox = binding.studentListSelectAllCheckbox
    private val studentListCancelButton:     RippleEffectButton = binding.studentListCancelButton
    private val studentListRemoveButton:     RippleEffectButton = binding.studentListRemoveButton

    private val studentListEmptyLayout:  ConstraintLayout = binding.studentListEmptyLayout
    private val studentListEmptyText:             TextView = binding.studentListEmptyText

    private val studentListSelectAllLayout:  ConstraintLayout = binding.studentListSelectAllLayout
    private val studentListSelectAllDivider:                View = binding.studentListSelectAllDivider


    init {
        // The layout manager is set at construction, before bind creates the adapter.
        studentList.layoutManager  = LinearLayoutManager(context)
    }

    /**
     * Calls super.bind first, because the helpers below read scope and viewModel, which are
     * supplied by that call.
     */
    override fun bind(s: CoroutineScope, vm: StudentListViewModel) {
        super.bind(s, vm)
        bindStudentListAdapter()
        bindStudentListEditing()
        bindCancelStudentListButton()
        bindRemoveSelectedStudentsButton()
        bindNoStudentsContainer()
        bindSelectAllViews()
    }

    private fun bindStudentListAdapter() {
        // Copies the view model into a local, so the listeners and collectors created here keep
        // the instance passed to this bind call.
        val viewModel = viewModel
        // A new adapter is created on each bind and replaces the previous one on the RecyclerView.
        val adapter = StudentListViewAdapter(scope, lifecycleOwner)
        studentList.adapter = adapter
        bind(viewModel.studentViewModelList) {
            adapter.setStudents(it)
        }
    }

    private fun bindStudentListEditing() {
        val viewModel = viewModel
        studentListEditButton.setOnClickListener {
            viewModel.setIsEditing(true)
        }
        bind(viewModel.studentViewModelList ) {
            // Entering edit mode needs at least one student, so an empty list disables the edit
            // button.
            studentListEditButton.isEnabled = it.isNotEmpty()
        }
        bind(viewModel.isEditing) {
            studentListEditButton.visibility = it.toGoneOrVisible()
        }
        // Removing before adding leaves a single registration of the observer, even when bind runs
        // more than once on the same lifecycle. The observer property is already initialized here,
        // because bind runs after construction.
        lifecycleOwner.lifecycle.removeObserver(studentListLifecycleObserver)
        lifecycleOwner.lifecycle.addObserver(studentListLifecycleObserver)
    }

    private fun bindCancelStudentListButton() {
        val viewModel = viewModel
        studentListCancelButton.setOnClickListener {
            viewModel.setIsEditing(false)
        }
        bind(viewModel.isEditing) {
            studentListCancelButton.visibility = toVisibleOrGone(it)
        }
    }

    private fun bindRemoveSelectedStudentsButton() {
        val viewModel = viewModel
        studentListRemoveButton.setOnClickListener {
            viewModel.removeSelected()
        }
        bind(viewModel.isEditing) {
            studentListRemoveButton.visibility = toVisibleOrGone(it)
        }
        bind(viewModel.numSelected) {
            // A count of zero uses the plain label. Any other count, such as 3, is formatted into
            // the label string.
            studentListRemoveButton.text = if (it == 0) {
                context.getString(R.string.class_panel_remove_student)
            } else {
                context.getString(R.string.class_panel_remove_student_format, it)
            }

        }
        bind(viewModel.isAnySelected) {
            studentListRemoveButton.isEnabled = it
        }
    }

    private fun bindNoStudentsContainer() {
        val viewModel = viewModel
        // The empty-state text is set once per bind from isEducationPanel and is not observed
        // afterwards.
        studentListEmptyText.text = if (viewModel.isEducationPanel)
            context.getString(R.string.class_panel_no_students)
        else
            context.getString(R.string.class_panel_no_participants)
        bind(viewModel.isEmpty) {
            studentListEmptyLayout.visibility = toVisibleOrGone(it)
        }
    }

    private fun bindSelectAllViews() {
        val viewModel = viewModel
        studentListSelectAllLayout.setOnClickListener {
            // Asks for the opposite of the checkbox's current state: a checked box leads to
            // selectAll(false). The checkbox itself changes only through the isAllSelected
            // collector below.
            viewModel.selectAll(!studentListSelectAllCheckbox.isChecked)
        }
        bind(viewModel.isEditing) {
            studentListSelectAllLayout.visibility = toVisibleOrGone(it)
            studentListSelectAllDivider.visibility = toVisibleOrGone(it)
        }
        bind(viewModel.isAllSelected) {
            studentListSelectAllCheckbox.isChecked = it
        }
    }

    private val studentListLifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            // Unchecks the box directly, then clears the selection and leaves edit mode. This
            // reads the viewModel property rather than the copy captured during binding.
            studentListSelectAllCheckbox.isChecked = false
            viewModel.selectAll(false)
            viewModel.setIsEditing(false)
        }
    }
}
