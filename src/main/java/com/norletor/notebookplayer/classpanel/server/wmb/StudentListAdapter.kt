/*
 * Turns realtime session members into a sorted student list and removes students by mapping them
 * back to their session member. Each members update is filtered to students, given UUIDs keyed by
 * member id, sorted by name, deduplicated and shared with replay in the given scope. removeStudent
 * looks members up in the map filled by the latest mapping, so a student missing from it is
 * ignored.
 */
package com.norletor.notebookplayer.classpanel.server.wmb

import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.commonplayer.realtime.messaging.RealtimeUserInfo
import com.norletor.commonplayer.util.kotlin.shareReplayAndLogErrorIn
import com.norletor.notebookplayer.classpanel.server.domain.Student
import com.norletor.notebookplayer.classpanel.server.domain.StudentUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import java.util.UUID

private const val GUEST_STUDENT_PREFIX = "W:"
private const val STUDENT_METADATA_KEY = "slsoStudentPanel"

internal class StudentListAdapter(
    scope: CoroutineScope,
    private val realtimeMessagingSession: Deferred<RealtimeMessagingSession>,
) : StudentUseCase {

    /**
     * Cleared and refilled on every members update, so it holds only the students of the latest
     * list.
     */
    private val userInfoByUuidMap = mutableMapOf<UUID, RealtimeUserInfo>()
    /**
     * Never cleared, so a member id keeps the same UUID across updates.
     */
    private val uuidByMemberIdMap = mutableMapOf<String, UUID>()

    override val studentList: Flow<List<Student>> =
        flow {
            val session = realtimeMessagingSession.await()
            emitAll(
                session.members.map { members: List<RealtimeUserInfo> ->
                    userInfoByUuidMap.clear()
                    members
                        .asSequence()
                        .filter { it.isStudent() }
                        .map { memberInfo ->
                            val newUuid = uuidByMemberIdMap.getOrPut(memberInfo.id) { UUID.randomUUID() }
                            userInfoByUuidMap[newUuid] = memberInfo
                            Student(
                                name = memberInfo.name,
                                id = newUuid,
                                isGuest = memberInfo.isGuest(),
                            )
                        }
                        .toList()
                        .sortedBy { it.name }
                }
            )
        }
            .distinctUntilChanged()
            .shareReplayAndLogErrorIn(scope)

    override suspend fun removeStudent(student: Student) {
        val userInfo = userInfoByUuidMap[student.id] ?: return
        val session = realtimeMessagingSession.await()
        session.removeMember(userInfo)
    }

    /**
     * A member counts only with a non-empty name and a metadata value under the key that parses as
     * true (any letter case); a missing key or any other value excludes it.
     */
    private fun RealtimeUserInfo.isStudent(): Boolean =
        name.isNotEmpty() &&
                metadata[STUDENT_METADATA_KEY]
                    ?.toBoolean() == true

    private fun RealtimeUserInfo.isGuest(): Boolean = id.startsWith(GUEST_STUDENT_PREFIX)
}
