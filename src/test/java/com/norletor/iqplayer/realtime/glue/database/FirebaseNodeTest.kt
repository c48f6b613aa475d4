/*
 * Checks FirebaseNode against Firebase's database under Robolectric. Two nodes, each from its own
 * FirebaseApp on the same shard URL, stand for two clients. A write through one must reach the
 * other's value listener, and a removed listener must hear nothing further. idle runs the main
 * looper, where the database delivers completions and listener calls.
 */
package com.norletor.iqplayer.realtime.glue.database

import android.app.Application
import android.os.Looper
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.database.FirebaseDatabase
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Two sessions of a shared lesson, each with its own Firebase app, on one realtime database.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FirebaseNodeTest {
    /**
     * A random host for each test instance keeps the tests' data apart.
     */
    private val databaseUrl = "https://shard-${UUID.randomUUID()}.test"

    private fun session(path: String): FirebaseNode {
        // FirebaseApp names must be unique in the process, so every session gets a random one.
        val name = UUID.randomUUID().toString()
        val app = FirebaseApp.initializeApp(
            RuntimeEnvironment.getApplication(),
            FirebaseOptions.Builder().setApplicationId(name).setDatabaseUrl(databaseUrl).build(),
            name
        )
        return FirebaseNode(FirebaseDatabase.getInstance(app).reference).getNode(path)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aValueSetInOneSessionReachesTheListenerOfAnotherSession() {
        val teacher = session("spaces/class-1/page")
        val student = session("spaces/class-1/page")
        val heard = mutableListOf<Any?>()
        student.addValueListener { value, _ -> heard.add(value?.any) }

        // Starts as a non-null error, so assertNull passes only if the completion callback ran and
        // reported no error.
        var result: Throwable? = IllegalStateException("no completion")
        teacher.setValue(mapOf("title" to "Fractions", "index" to 3)) { result = it }
        idle()

        assertNull(result)
        // The first call is the node's state when the listener was added: nothing yet.
        assertEquals(listOf(null, mapOf("title" to "Fractions", "index" to 3L)), heard)
    }

    @Test
    fun aRemovedListenerHearsNoLaterWrites() {
        val writer = session("sessions/s-1/permacode")
        val reader = session("sessions/s-1/permacode")
        val heard = mutableListOf<String?>()
        // The handle returned here is what removeValueListener takes to detach this listener.
        val listener = reader.addValueListener { value, _ -> heard.add(value?.string) }
        writer.setValue("ABC123") {}
        idle()

        reader.removeValueListener(listener)
        writer.setValue("XYZ789") {}
        idle()

        // null is the listener's first call, made before any write. XYZ789 is absent because the
        // listener was removed first.
        assertEquals(listOf(null, "ABC123"), heard)
    }
}
