package com.norletor.iqplayer.util.resources

import com.norletor.iqplayer.App
import com.norletor.iqplayer.lesson.domain.LessonTracker
import com.norletor.iqplayer.lesson.domain.LessonType
import com.norletor.iqplayer.realtime.adapter.resources.RealtimeLessonValidationContentServicesProvider
import com.norletor.iqplayer.realtime.domain.LessonLppNotFoundException
import com.norletor.iqplayer.realtime.domain.LessonResourceNotFoundException
import com.norletor.iqplayer.util.io.doesNotExist

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

class LessonValidator(private val csProvider: RealtimeLessonValidationContentServicesProvider,
					  private val showLoadingScreen: (Boolean) -> Unit,
					  private val showErrorAndFinishActivity: (missingLessonPath: String?) -> Unit) {

	/**
	 * Determines if a given cloud lesson is available.
	 *
	 * @return true if the lesson is available, false otherwise
	 */
	suspend fun isCloudLessonAvailable(csId: String, stopLoadingOnSuccess: Boolean = false): Boolean {
		// The loading screen stays visible on failure, and on success unless stopLoadingOnSuccess
		// is set; the caller must hide it.
		showLoadingScreen(true)
		val throwable = isCsAvailableOrThrowable(csId)
		val success = throwable == null
		if (success && stopLoadingOnSuccess) {
			showLoadingScreen(false)
		}
		return success
	}

	/**
	 * Check if lesson is valid. If valid then do nothing, else display error message and finish activity
	 */
	suspend fun validLessonToReopenOrError(lessonType: LessonType?, lessonTracker: LessonTracker?) {
		// A null type or tracker, or a missing path or session id, skips validation.
		when (lessonType) {
			LessonType.LOCAL -> lessonTracker?.fileLessonPath?.let { validLocalLessonOrError(it) }
			LessonType.CLOUD -> lessonTracker?.remoteSessionId?.let { validCloudLessonOrError(it) }
			else -> Unit
		}
	}

	private fun validLocalLessonOrError(path: String) {
		// When file saving is disabled, local lessons are never checked.
		if (!App.boardSettings.isFileSavingEnabled()) return
		// An empty path is not treated as missing.
		if (path.isNotEmpty()) {
			val file = File(path)
			if (file.doesNotExist()) {
				showErrorAndFinishActivity(path)
			}
		}
	}

	/**
	 * Check the real-time lesson's metadata and update the UI according to the result:
	 * success: hide the loading screen
	 * failure: show an error and finish the activity
	 */
	private suspend fun validCloudLessonOrError(csId: String) {
		showLoadingScreen(true)
		isCsAvailableOrThrowable(csId)?.let {
			Timber.e(it)
			// Cloud lessons report no path, so the error gets null.
			showErrorAndFinishActivity(null)
		}
		// Hidden even after an error was shown.
		showLoadingScreen(false)
	}


	/**
	 * Null means available. Metadata without a persist doc counts as unavailable, and any
	 * exception is wrapped as a resource-not-found error.
	 */
	private suspend fun isCsAvailableOrThrowable(csId: String): Throwable? = try {
		val lesson = withContext(Dispatchers.IO) { csProvider.getResourceMetadata(csId) }
		if (lesson.lessonPersistDoc == null) LessonLppNotFoundException() else null
	} catch (e: Exception) {
		LessonResourceNotFoundException(e)
	}

}
