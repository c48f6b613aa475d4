/*
 * Checks the file lock service: two access services from one context compete for paths under
 * filesDir, and a broadcast from another package asks for a held path. requestNow turns the
 * callback request into a return value by idling the main looper. Tests cover refusal of a second
 * holder and of files inside a locked path, release, handover by a holder that agrees to release,
 * and a request from a package without the lock permission.
 */
package com.norletor.homescreen.accessmanager

import android.app.Application
import android.content.pm.PackageInfo
import android.os.Looper
import com.norletor.homescreen.accessmanager.internal.InternalRequestLockResponse
import com.norletor.homescreen.accessmanager.internal.createRequestLockIntent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

// The app's own Application waits on other parts; these jobs need only a plain one.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccessServiceTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Returns whatever the callback set by the time the main looper is idle; null means no answer
     * arrived during that idle, which every assertion here would report as a mismatch.
     */
    private fun IAccessManager.requestNow(path: String): RequestLockResponse? {
        var result: RequestLockResponse? = null
        request(path) { result = it }
        shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    @Test
    fun lockIsGrantedThenRefusedToASecondHolderUntilReleased() {
        val path = File(context.filesDir, "lesson.notebook").path
        // The test expects two services from the same context to act as separate holders, so the
        // first one's lock refuses the second.
        val first = getAccessService(context)
        val second = getAccessService(context)

        assertEquals(RequestLockResponse.GRANTED, first.requestNow(path))
        assertEquals(RequestLockResponse.REJECTED, second.requestNow(path))
        // A file inside a locked folder is covered by the folder's lock.
        assertEquals(RequestLockResponse.REJECTED, second.requestNow(File(path, "page1.svg").path))

        first.release(path)
        assertEquals(RequestLockResponse.GRANTED, second.requestNow(path))
    }

    @Test
    fun holderThatAgreesToReleaseHandsTheLockOver() {
        val path = File(context.filesDir, "shared.notebook").path
        // The lambda is this holder's answer when asked to release. GRANTED lets the second
        // service's request succeed, and the first then no longer owns or requests the path.
        val first = getAccessService(context) { RequestReleaseResponse.GRANTED }
        val second = getAccessService(context)

        assertEquals(RequestLockResponse.GRANTED, first.requestNow(path))
        assertEquals(RequestLockResponse.GRANTED, second.requestNow(path))
        assertEquals(false, first.isOwnedOrRequestedLock(path))
    }

    @Test
    fun aLockRequestFromAnAppWithoutTheLockPermissionLeavesTheLockWithItsHolder() {
        val path = File(context.filesDir, "kept.notebook").canonicalPath
        val holder = getAccessService(context) { RequestReleaseResponse.GRANTED }
        assertEquals(RequestLockResponse.GRANTED, holder.requestNow(path))

        // Another installed app, which does not hold the lock permission, asks for the file.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.other" })
        val request = hashMapOf(path to InternalRequestLockResponse.GRANTED)
        context.createPackageContext("com.example.other", 0)
            .sendOrderedBroadcast(createRequestLockIntent("other", "Other", "request-1", request), null)
        shadowOf(Looper.getMainLooper()).idle()
        // The holder would agree to release, as its GRANTED lambda shows, so keeping the lock here
        // comes from the sending package lacking the lock permission, not from the holder.
        assertEquals(true, holder.isOwnedOrRequestedLock(path))
    }
}
