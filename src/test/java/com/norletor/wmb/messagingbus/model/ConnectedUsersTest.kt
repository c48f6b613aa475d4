/*
 * Connects two Firebase apps to the same database URL, as a teacher board and a student board.
 * Connection entries are written through one, and the test checks that a ConnectedUsers built from
 * the other's listener snapshot holds them. Each test instance uses a new random shard URL, so its
 * data stays apart from other runs.
 */
package com.norletor.wmb.messagingbus.model

import android.app.Application
import android.os.Looper
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Two clients of one session shard, each with its own Firebase app, as two boards in a class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConnectedUsersTest {
    private val shardUrl = "https://shard-${UUID.randomUUID()}.test"

    private fun connectedUsersNode(): DatabaseReference {
        // initializeApp rejects a name already in use, so each client gets a random one.
        val name = UUID.randomUUID().toString()
        val app = FirebaseApp.initializeApp(
            RuntimeEnvironment.getApplication(),
            FirebaseOptions.Builder().setApplicationId(name).setDatabaseUrl(shardUrl).build(),
            name
        )
        return FirebaseDatabase.getInstance(app).reference.child("sessions/s-1/connectedUsers")
    }

    @Test
    fun connectionsWrittenByOneClientReachTheConnectedUsersOfAnother() {
        val teacher = connectedUsersNode()
        val student = connectedUsersNode()
        var connected = ConnectedUsers()
        // Every data change replaces connected with a ConnectedUsers rebuilt from the whole
        // snapshot.
        teacher.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                connected = ConnectedUsers(snapshot)
            }

            override fun onCancelled(error: DatabaseError) {}
        })

        student.child("u-2").child("c-7").setValue("tablet")
        student.child("u-2").child("c-8").setValue("laptop")
        student.child("u-3").child("c-9").setValue("board")
        // Removing u-3 drops its only connection, so u-2 is the single user left.
        student.child("u-3").removeValue()
        // Idling the main looper delivers the pending listener callbacks before the assertions.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(setOf("u-2"), connected.keys)
        // The values come back in no fixed order, hence the sort: laptop before tablet.
        assertEquals(listOf("laptop", "tablet"), connected["u-2"]!!.extractDiscriminators().sorted())
    }
}
