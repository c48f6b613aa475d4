/*
 * Locks lesson paths like the reading variant, but grants another requester's release request only
 * while the tracked activity is stopped, finishing that activity in that case. The activity's
 * onStart and onStop must drive isStarted; before the first onStart it counts as stopped. Context
 * and activity are held weakly.
 */
package com.norletor.iqplayer.access

import androidx.appcompat.app.AppCompatActivity
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.homescreen.accessmanager.IAccessManager
import com.norletor.homescreen.accessmanager.RequestLockResponse
import com.norletor.homescreen.accessmanager.RequestReleaseResponse
import com.norletor.homescreen.accessmanager.getAccessService
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TrackingLessonAccessManager(
    context: WeakReference<ApplicationContext?>,
    private val activity: WeakReference<AppCompatActivity?>,
) : LessonAccessManager {
    /**
     * Assigned only if the context is still reachable at construction.
     */
    private lateinit var accessManager: IAccessManager
    private val isStarted = AtomicBoolean()

    init {
        context.get()?.also {
            accessManager = getAccessService(it) {
                // A stopped activity gives the lesson up and finishes itself
                val shouldRelease = !isStarted.get()
                if (shouldRelease) {
                    // Finishing the stopped activity and answering READY_SOON hands the lesson to
                    // the requester; a cleared reference skips the finish.
                    activity.get()?.finish()
                }
                if (shouldRelease) RequestReleaseResponse.READY_SOON else RequestReleaseResponse.REJECTED
            }
        }
    }

    fun onStart() {
        isStarted.set(true)
    }

    fun onStop() {
        isStarted.set(false)
    }

    override suspend fun lockFile(path: String) =
        withContext(Dispatchers.Main.immediate) {
            // Resumes with true only for GRANTED.
            suspendCoroutine<Boolean> { kont ->
                accessManager.request(path) { resp ->
                    kont.resume(resp == RequestLockResponse.GRANTED)
                }
            }
        }


    override suspend fun release(path: String) {
        withContext(Dispatchers.Main.immediate) {
            accessManager.release(path)
        }
    }
}
