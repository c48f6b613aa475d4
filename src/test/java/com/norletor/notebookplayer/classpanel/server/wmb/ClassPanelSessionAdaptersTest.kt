/*
 * Checks the two adapters the class panel builds over a realtime messaging session.
 * ClassInfoViewModel formats the session's class code, and StudentListAdapter turns session
 * members into a student roster and removes a chosen student from the session. Both get the
 * session through an already completed deferred. The in-memory Session keeps members in a
 * StateFlow that removeMember rewrites, so a removal shows up in memberLists at once. The adapters
 * launch into one scope that tearDown cancels after each test.
 */
package com.norletor.notebookplayer.classpanel.server.wmb

import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.commonplayer.realtime.messaging.RealtimeUserInfo
import com.norletor.notebookplayer.classpanel.server.domain.BoardSettingsUseCase
import com.norletor.notebookplayer.classpanel.server.ui.classinfo.ClassInfoViewModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The class panel's view of the class messaging session: the class code it shows and the roster.
 */
class ClassPanelSessionAdaptersTest {
    /**
     * The Default dispatcher lets adapter coroutines run while runBlocking waits on the test
     * thread.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Default)

    /**
     * Members live in a StateFlow, changed only by removeMember and by direct writes from the
     * tests.
     */
    private class Session(members: List<RealtimeUserInfo>) : RealtimeMessagingSession {
        val memberLists = MutableStateFlow(members)
        override val members = memberLists
        override val permacode = flowOf("K7QM2P")
        override val shardUrl = ""
        override val isFirebaseDiscontinued = false
        override val isHealthy = true
        override suspend fun removeMember(info: RealtimeUserInfo) {
            // Drops every member whose id matches, so duplicates of one id go together.
            memberLists.value = memberLists.value.filter { it.id != info.id }
        }
        override suspend fun getCollaborationSpace(name: String): RealtimeNode = throw UnsupportedOperationException()
        override suspend fun saveCollaborationSpace(name: String, contentId: String) {}
        override suspend fun saveCollaborationState(name: String, contentId: String, annotationId: String, location: String) {}
        override suspend fun restoreCollaborationSpace(name: String, contentId: String) {}
        override suspend fun restoreCollaborationState(name: String, contentId: String, annotationId: String, location: String) {}
    }

    /**
     * The id fills both the first and third slots; a non-null student value goes into the map
     * under slsoStudentPanel, and null leaves the map out.
     */
    private fun member(id: String, name: String, student: String?) =
        RealtimeUserInfo(id, name, id, null, null, null, student?.let { mapOf("slsoStudentPanel" to it) }, null)

    @After
    fun tearDown() = scope.cancel()

    @Test
    fun theClassCodeIsShownInGroupsOfThree() = runBlocking {
        val board = object : BoardSettingsUseCase {
            override fun getBoardName() = "Room 4"
            override fun getSubdomain() = "prod"
            override fun launchWiFiSettings() {}
            override fun isEducationPanel() = true
            override fun isSharedWhiteboardEnabled() = true
        }
        val classInfo = ClassInfoViewModel(scope, board, ClassCodesProviderImpl(CompletableDeferred(Session(emptyList()))))

        // The six-character code comes back split into two groups of three, with a space between
        // them.
        assertEquals("K7Q M2P", classInfo.classCode.first())
    }

    @Test
    fun theRosterListsNamedStudentsByNameMarksGuestsAndRemovesTheChosenOne() = runBlocking {
        // Only members with a student value of true, in any case, and a non-empty name are
        // expected on the roster. The teacher (no value), the unnamed U:4 and Max (false) are left
        // out, so Ann and Zoe remain, sorted by name. Zoe, whose id starts with W:, is the one
        // expected to be a guest.
        val session = Session(listOf(
            member("U:teacher", "Teacher", null),
            member("W:2", "Zoe", "true"),
            member("U:3", "Ann", "TRUE"),
            member("U:4", "", "true"),
            member("U:5", "Max", "false"),
        ))
        val roster = StudentListAdapter(scope, CompletableDeferred(session))

        val students = roster.studentList.first()
        assertEquals(listOf("Ann", "Zoe"), students.map { it.name })
        assertEquals(listOf(false, true), students.map { it.isGuest })

        // students[1] is Zoe, so W:2 goes and the other members keep their original order.
        roster.removeStudent(students[1])
        assertEquals(listOf("U:teacher", "U:3", "U:4", "U:5"), session.memberLists.value.map { it.id })
    }

    @Test
    fun aStudentShownBeforeTheRosterChangesCanStillBeRemoved() = runBlocking {
        val session = Session(listOf(member("U:3", "Ann", "true")))
        val roster = StudentListAdapter(scope, CompletableDeferred(session))

        val shown = roster.studentList.first()
        session.memberLists.value = session.memberLists.value + member("U:6", "Ben", "true")
        // Waiting until the roster has two entries makes sure the adapter has seen the new list
        // before the older entry is removed.
        roster.studentList.first { it.size == 2 }

        roster.removeStudent(shown.single())
        assertEquals(listOf("U:6"), session.memberLists.value.map { it.id })
    }
}
