package com.norletor.iqplayer

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.norletor.commonframework.SMARTDirs
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The start's jobs, through App and WhiteboardActivity as the manifest joins them. */
@RunWith(RobolectricTestRunner::class)
class WhiteboardActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The host's part: Robolectric starts no manifest provider, so androidx.startup's WorkManager initializer runs here. */
    @Before
    fun startWorkManager() {
        androidx.startup.AppInitializer.getInstance(app).initializeComponent(androidx.work.WorkManagerInitializer::class.java)
    }

    private fun viewIntent(path: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse("content://vnd.smart.notebookplayer.local$path"))

    private fun launcherIntent() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    /** The lesson opens on background dispatchers that post back to the main looper. */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun start(intent: Intent): ActivityController<WhiteboardActivity> =
        Robolectric.buildActivity(WhiteboardActivity::class.java, intent).setup().also { controller ->
            settle { controller.get().lessonTracker.fileLessonPath != null || controller.get().isFinishing }
        }

    private fun templateCopy(name: String): File =
        File(app.filesDir, name).apply { app.assets.open("templates/notebooks/$name").use { input -> outputStream().use { input.copyTo(it) } } }

    @Test
    fun opensALocalNotebook() {
        val file = templateCopy("SWOT Matrix.notebook")
        val activity = start(viewIntent(file.path)).get()
        assertEquals(file.path, activity.lessonTracker.fileLessonPath)
        // the lesson context follows the path once the lesson is built
        settle { activity.lessonTracker.isLocalLesson }
        assertTrue(activity.lessonTracker.isLocalLesson)
    }

    @Test
    fun launcherIntentCreatesANewWhiteboardInTheSharedFilesFolder() {
        val path = start(launcherIntent()).get().lessonTracker.fileLessonPath!!
        assertTrue(path.endsWith(".notebook"))
        assertEquals(File(SMARTDirs.getSMARTSharedFilesDir()).canonicalPath, File(path).parentFile!!.canonicalPath)
        assertTrue(File(path).exists())
    }

    @Test
    fun aNewIntentReplacesTheOpenLesson() {
        val first = templateCopy("SWOT Matrix.notebook")
        val second = templateCopy("Table Six Box.notebook")
        val controller = start(viewIntent(first.path))
        controller.newIntent(viewIntent(second.path))
        settle { controller.get().lessonTracker.fileLessonPath == second.path }
        assertEquals(second.path, controller.get().lessonTracker.fileLessonPath)
    }

    @Test
    fun aMissingFileShowsFileIsMissingAndFinishes() {
        val missing = File(app.filesDir, "gone.notebook").path
        val activity = start(viewIntent(missing)).get()
        val started: Intent = shadowOf(app).nextStartedActivity
        assertEquals(FileIsMissingActivity::class.java.name, started.component?.className)
        assertEquals("gone.notebook", started.data?.lastPathSegment)
        assertTrue(activity.isFinishing)
        assertNotEquals(missing, activity.lessonTracker.fileLessonPath)
    }
}
