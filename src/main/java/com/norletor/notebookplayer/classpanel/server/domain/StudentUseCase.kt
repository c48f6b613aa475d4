/*
 * Declares an observable student list and a suspending student removal.
 */
package com.norletor.notebookplayer.classpanel.server.domain

import kotlinx.coroutines.flow.Flow

interface StudentUseCase {
    val studentList: Flow<List<Student>>
    suspend fun removeStudent(student: Student)
}
