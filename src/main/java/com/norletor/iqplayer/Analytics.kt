/*
 * Sends app logs and crashes to Firebase Crashlytics, but only when usage-data sharing is on.
 * setupAnalytics tags the reports and forwards Timber logs. It also wraps the default
 * uncaught-exception handler. That wrapper uses allSuppressedExceptions and rootCause to splice
 * every suppressed exception into the cause chain of the throwable it passes on.
 */
package com.norletor.iqplayer

import android.content.Context
import android.os.SMARTBuild

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norletor.kappiq.shareusagedata.BoardConfiguration

import timber.log.Timber

/**
 * Follows cause links and returns the first throwable whose cause is null. For a looping chain
 * A→B→A it returns A, whose cause is still set.
 */
private fun rootCause(throwable: Throwable): Throwable {
    val visited = mutableListOf(throwable)
    var current = throwable
    while (true) {
        val cause = current.cause ?: return current
        if (cause in visited) {
            // The cause chain loops back; stop at the first repeated throwable.
            return cause
        }
        visited.add(cause)
        current = cause
    }
}

/**
 * Gathers every suppressed exception reachable through suppressed lists and cause links, depth
 * first, in first-found order and without duplicates; checked stops loops.
 */
private fun allSuppressedExceptions(
    throwable: Throwable
): Set<Throwable> {
    val result = mutableSetOf<Throwable>()
    fun addSuppressedExceptions(throwable: Throwable, checked: MutableSet<Throwable>) {
        // Skip throwables that were already visited to avoid cycles.
        if (!checked.add(throwable)) return
        for (suppressed in throwable.suppressedExceptions) {
            if (result.add(suppressed)) {
                addSuppressedExceptions(suppressed, checked)
            }
        }
        throwable.cause?.let { addSuppressedExceptions(it, checked) }
    }

    addSuppressedExceptions(throwable, mutableSetOf())

    return result
}

fun setupAnalytics(applicationContext: Context, isShareUsageDataEnabled: Boolean, isEnterpriseBoard: Boolean) {
    if (areAnalyticsDisabled(isShareUsageDataEnabled)) return

    val crashlytics = FirebaseCrashlytics.getInstance()
    crashlytics.setCrashlyticsCollectionEnabled(true)
    crashlytics.setUserId(BoardConfiguration.getHashedBuildNumber(applicationContext))
    crashlytics.setCustomKey("Board Configuration", if (isEnterpriseBoard) "Enterprise" else "Education")
    crashlytics.setCustomKey("Build Number", SMARTBuild.BUILD_VERSION)

    // Each Timber call at any priority becomes a Crashlytics log line, and an attached throwable
    // is also recorded.
    Timber.plant(object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            crashlytics.log(message)
            t?.let {
                crashlytics.recordException(t)
            }
        }
    })

    // Wrap the current default handler so that suppressed exceptions are chained into the
    // reported throwable before it is passed on.
    val systemHandler = Thread.getDefaultUncaughtExceptionHandler()
    if (systemHandler != null) {
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            var suppressedUnwrapped: Throwable = throwable
            for (suppressed in allSuppressedExceptions(throwable)) {
                val rootCause = rootCause(suppressed)
                // Example: T has suppressed S, whose chain ends at R. R gets a
                // SuppressedRootCauseException wrapping T as its cause, and S is reported instead.
                // If the chain loops, R's cause is already set, so the accumulated throwable is
                // wrapped in MissingLoopedCauseSuppressedException.
                suppressedUnwrapped =
                    if (rootCause.cause == null) {
                        // initCause() would throw if the cause were already set.
                        rootCause.initCause(SuppressedRootCauseException(suppressedUnwrapped))
                        suppressed
                    } else {
                        MissingLoopedCauseSuppressedException(suppressedUnwrapped)
                    }

            }

            systemHandler.uncaughtException(thread, suppressedUnwrapped)
        }
    }
}

private fun areAnalyticsDisabled(isShareUsageDataEnabled: Boolean) = !isShareUsageDataEnabled
