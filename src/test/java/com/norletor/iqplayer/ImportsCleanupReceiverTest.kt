package com.norletor.iqplayer

import android.content.Intent
import android.net.Uri
import android.os.Looper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The copies imported from files (under the imports folder, by source path) are deleted on boot and on eject. */
@RunWith(RobolectricTestRunner::class)
class ImportsCleanupReceiverTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val imports get() = App.workingDirectory.importsDirectory

    private fun importedCopy(sourcePath: String): File {
        // the app start's cleanup of the working directory, which makes the imports folder last, is done
        val end = System.currentTimeMillis() + 20_000
        while (!imports.exists() && System.currentTimeMillis() < end) Thread.sleep(20)
        return File(imports, "$sourcePath/${File(sourcePath).nameWithoutExtension}.notebook").apply { parentFile!!.mkdirs(); writeText("copy") }
    }

    private fun broadcast(intent: Intent) {
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Robolectric does not match the eject filter's file scheme, so the eject goes to the receiver as the system hands it. */
    private val receiver = ImportsCleanupReceiver()
    private fun eject(mountPoint: String) = receiver.onReceive(app, Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse(mountPoint)))

    @Test
    fun ejectingAStickDeletesOnlyTheCopiesImportedFromIt() {
        val fromStick = importedCopy("/storage/usb1/Maths/fractions.pdf")
        val fromOther = importedCopy("/storage/usb2/reading.notebook")
        val outside = File(imports.parentFile, "keep.txt").apply { writeText("keep") }

        eject("file:///storage/usb1")
        assertFalse(fromStick.exists())
        assertTrue(fromOther.exists())

        // a path that climbs out of the imports folder deletes nothing
        eject("file:///../keep.txt")
        assertTrue(outside.exists())
    }

    @Test
    fun bootDeletesEveryImportedCopy() {
        val copy = importedCopy("/storage/usb1/fractions.pdf")
        broadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        assertFalse(copy.exists())
        assertEquals(false, imports.listFiles()?.isNotEmpty() ?: false)
    }
}
