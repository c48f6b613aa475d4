/*
 * Checks `PersistentLessonStateManagerImpl` against Robolectric's shared preferences file
 * "PersistentLessonState". The tests cover three cases: a state written and then read with
 * `readAndClear` is gone afterwards, a later write keeps none of the earlier fields, and a stored
 * path that is not a content URI of the expected kind is discarded and removed on read.
 */
package com.norletor.iqplayer.persistentlessonstate

import android.app.Application
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.UUID

/** The last lesson is remembered across a restart and read back once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PersistentLessonStateManagerImplTest {

    private val preferences = RuntimeEnvironment.getApplication()
        .getSharedPreferences("PersistentLessonState", Context.MODE_PRIVATE)
    /**
     * Robolectric gives each test a new application, so every test starts with empty preferences.
     */
    private val manager = PersistentLessonStateManagerImpl(preferences)

    @Test
    fun savedLessonIsReadBackOnceThenCleared() {
        val state = PersistentLessonState(
            PersistentLessonType.Cloud, UUID.randomUUID().toString(), UUID.randomUUID(), true,
            UUID.randomUUID(), "checksum", "uuid-state"
        )
        manager.write(state)

        // `readAndClear` returns the saved state, and a plain `read` after it finds nothing.
        assertEquals(state, manager.readAndClear())
        assertNull(manager.read())
    }

    @Test
    fun laterLessonWithoutIdOrPageKeepsNoneOfTheEarlierLessons() {
        manager.write(
            PersistentLessonState(
                PersistentLessonType.Cloud, UUID.randomUUID().toString(), UUID.randomUUID(), true,
                UUID.randomUUID(), "checksum", "uuid-state"
            )
        )
        // The later state has null in every optional field. Reading back equal to it shows that no
        // earlier id, page, checksum or state string survived.
        val later = PersistentLessonState(
            PersistentLessonType.Local, "later.notebook", null, true, null, null, null
        )
        manager.write(later)

        assertEquals(later, manager.read())
    }

    @Test
    fun pathOfAnotherProviderIsDiscarded() {
        // Writes the path key directly, committing synchronously, with a file URI instead of the
        // app's own provider.
        preferences.edit().putString("DocumentStatePath", "file:///sdcard/a.notebook").commit()

        assertNull(manager.readAndClear())
        // The discarded path is removed from the preferences as well.
        assertFalse(preferences.contains("DocumentStatePath"))
    }
}
