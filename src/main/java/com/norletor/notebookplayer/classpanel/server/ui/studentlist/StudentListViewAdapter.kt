/*
 * Feeds a list of student view models to a RecyclerView and builds a StudentUI for each bound row.
 * Each row holder owns a Job that is a child of the adapter's scope. Rebinding a recycled holder
 * cancels the holder's previous Job before a new StudentUI takes over the same views.
 */
package com.norletor.notebookplayer.classpanel.server.ui.studentlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.norletor.classpanel.R
import com.norletor.classpanel.databinding.ClassPanelStudentListViewItemBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.plus

class StudentListViewAdapter(
    private val scope: CoroutineScope,
    private val lifecycleOwner: LifecycleOwner,
) : RecyclerView.Adapter<StudentListViewAdapter.StudentCellViewHolder>() {
    private var students: List<StudentViewModel> = emptyList()
    fun setStudents(students: List<StudentViewModel>) {
        this.students = students
        // Replacing the list redraws every row, with no per-item diff.
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudentCellViewHolder =
        StudentCellViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(
                    R.layout.class_panel_student_list_view_item,
                    parent,
                    false
                )
        )

    override fun getItemCount(): Int =
        students.size

    override fun onBindViewHolder(viewHolder: StudentCellViewHolder, position: Int) {
        val binding = ClassPanelStudentListViewItemBinding.bind(viewHolder.view)
        val studentViewModel = students[position]
        // Stops coroutines left from the student this holder showed before, so old flows no longer
        // write into the reused views.
        viewHolder.bindJob?.cancel()
        // The parent is the scope's Job, so cancelling the adapter's scope also ends every row; if
        // the scope has no Job, the row Job has no parent.
        val bindJob = Job(scope.coroutineContext[Job])
        viewHolder.bindJob = bindJob
        viewHolder.studentUI = StudentUI(
            scope + bindJob,
            lifecycleOwner,
            binding,
            studentViewModel
        )
    }

    class StudentCellViewHolder(
        val view: View,
    ) : RecyclerView.ViewHolder(view) {
        lateinit var studentUI: StudentUI

        var bindJob: Job? = null
    }
}
