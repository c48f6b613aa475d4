package com.norletor.iqplayer.realtime

import android.os.Looper
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.database.FirebaseDatabase
import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.commonplayer.realtime.messaging.RealtimeUserInfo
import com.norletor.iqplayer.realtime.glue.database.FirebaseNode
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * One client of a class's realtime database shard: each has its own Firebase app on the same
 * in-memory database, as a teacher's board and a student's device do. Collaboration spaces are
 * the top-level nodes of the shard, named as the session names them.
 */
class TestRealtimeSession(databaseUrl: String) : RealtimeMessagingSession {
    val root: FirebaseNode = run {
        val name = UUID.randomUUID().toString()
        val app = FirebaseApp.initializeApp(
            RuntimeEnvironment.getApplication(),
            FirebaseOptions.Builder().setApplicationId(name).setDatabaseUrl(databaseUrl).build(),
            name
        )
        FirebaseNode(FirebaseDatabase.getInstance(app).reference)
    }
    val saved = mutableListOf<String>()

    override suspend fun getCollaborationSpace(name: String): RealtimeNode = root.getNode(name)
    override suspend fun removeMember(info: RealtimeUserInfo) {}
    override val members: Flow<List<RealtimeUserInfo>> = flowOf(emptyList())
    override val permacode: Flow<String> = flowOf("")
    override val shardUrl = databaseUrl
    override val isFirebaseDiscontinued = false
    override val isHealthy = true
    override suspend fun saveCollaborationSpace(name: String, contentId: String) { saved += "space $name $contentId" }
    override suspend fun saveCollaborationState(name: String, contentId: String, annotationId: String, location: String) {
        saved += "state $name $contentId $annotationId $location"
    }
    override suspend fun restoreCollaborationSpace(name: String, contentId: String) {}
    override suspend fun restoreCollaborationState(name: String, contentId: String, annotationId: String, location: String) {}

    /** Reads the value at [path] of the shard as this client sees it now. */
    fun read(path: String): Any? {
        var result: Any? = "unread"
        root.getNode(path).addSingleValueListener { value, _ -> result = value?.any }
        idleMain()
        return result
    }

    companion object {
        fun newShardUrl() = "https://shard-${UUID.randomUUID()}.test"
        fun idleMain() = shadowOf(Looper.getMainLooper()).idle()
    }
}
