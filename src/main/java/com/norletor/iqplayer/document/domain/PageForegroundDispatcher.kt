package com.norletor.iqplayer.document.domain

import com.norletor.commonplayer.util.kotlin.SerialLauncher
import com.norletor.commonplayer.util.kotlin.launchElseLogError
import com.norletor.iqplayer.lesson.domain.PageAnnotation

import java.util.UUID

import kotlinx.coroutines.Job

/**
 *  Dispatches foreground edits to a lazily created delegate, whilst cancelling a pending update
 *  when the same item is updated again.
 */
class PageForegroundDispatcher(
        private val launcher: SerialLauncher,
        private val delegate: () -> PageForegroundEditor
) : PageForegroundEditor {

    // The delegate is not created at instantiation time.
    // Maintain only a reference to a function to create the delegate and create it on first use.
    private val lazyDelegate: PageForegroundEditor by lazy { delegate() }

    // Whenever something in the foreground is updated, store the ID of the updated item
    // to determine whether the most recent update needs to be cancelled.
    private var updateId: UUID? = null
    /**
     * Job of the latest update; it is cancelled only when the next update or removal names the
     * same ID.
     */
    private var updateJob: Job? = null

    override fun addAnnotation(source: String?, annotation: PageAnnotation) {
        // An add clears the tracking, so a later update never cancels work queued before this add.
        updateId = null
        updateJob = null
        launcher.launchElseLogError {
            lazyDelegate.addAnnotation(source, annotation)
        }
    }

    override fun updateAnnotation(source: String?, annotation: PageAnnotation) {
        // Only a repeat update of the same annotation cancels the pending one; updates to other
        // IDs all run.
        if(updateId == annotation.id){
            updateJob?.cancel()
        }
        updateId = annotation.id
        updateJob = launcher.launchElseLogError {
            lazyDelegate.updateAnnotation(source, annotation)
        }
    }

    override fun removeAnnotation(source: String?, id: UUID) {
        // A pending update to the annotation being removed is cancelled so it is not applied.
        if(updateId == id){
            updateJob?.cancel()
        }
        updateId = null
        updateJob = null
        launcher.launchElseLogError {
            lazyDelegate.removeAnnotation(source, id)
        }
    }
}
