package com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.item

import com.norletor.commonplayer.util.kotlin.createChildScope
import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.iqplayer.contentsearch.contentpanel.domain.VideoData
import com.norletor.iqplayer.contentsearch.contentpanel.interactor.item.VideoSearchItemInteractor
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

class VideoSearchItemViewModel(
    private val scope: CoroutineScope,
    private val itemInteractor: VideoSearchItemInteractor
) : SearchItemViewModel {

    // Animasyonun süresi (700 ms)
    val animationDuration: Long = 700
    /**
     * Read once, when the view model is built.
     */
    val videoData: VideoData = itemInteractor.data

    // State for visibility of the item
    private val _isVisible = MutableStateFlow(false)
    val isVisible: Flow<Boolean> = _isVisible

    // Loading state for preview (thumbnail)
    private val _previewState = MutableStateFlow(LoadingState.EMPTY)
    val previewState: Flow<LoadingState> = _previewState

    // Preview generation state (to handle preview generation progress)
    private val _previewGenerationState = MutableStateFlow(LoadingState.EMPTY)
    /**
     * Source for insertionAnimationTrigger, which drops the initial EMPTY and, after each LOADED,
     * fires every time the item becomes visible.
     */
    val previewGenerationState = _previewGenerationState

    // Trigger for insertion animation when preview generation is loaded
    val insertionAnimationTrigger: Flow<Unit> =
        _previewGenerationState
            .drop(1)
            .filter { state -> state == LoadingState.LOADED }
            .transformLatest { emitAll(isVisible) }
            .filter { visible -> visible }
            .map { }

    // Scope for inserting videos
    private var insertingScope = scope.createChildScope()
    /**
     * Only a LOADED thumbnail makes the item clickable. EMPTY and FAILED do not.
     */
    val isClickables: Flow<Boolean> =
        previewState.map { state ->
            state == LoadingState.LOADED
        }

    // Callback for when the preview is loaded
    fun onPreviewLoaded() {
        _previewState.value = LoadingState.LOADED
    }

    // Callback for when the preview fails to load
    fun onPreviewFailed() {
        _previewState.value = LoadingState.FAILED
    }

    // Event triggered when the item is clicked
    fun onItemClicked() {
        startInsertionProcess()
    }

    /**
     * Each click launches its own job in insertingScope. cancel() stops all of them together.
     */
    private fun startInsertionProcess() = insertingScope.launchWithStack {
        // Cancellation is caught first so it is only reported, not marked FAILED. Every other
        // error marks the preview FAILED.
        try {
            // Generate a preview for the video and update state to loading
            _previewGenerationState.value = LoadingState.LOADING
            val preview = itemInteractor.generatePreviewImage()
            _previewGenerationState.value = LoadingState.LOADED

            // Wait for animationDuration before continuing
            delay(animationDuration)

            // Insert the video with the generated preview
            itemInteractor.insertVideo(preview)
        } catch (e: CancellationException) {
            // If there is a cancellation exception, track it
            itemInteractor.trackVideoContentInsertionCancelled()
        } catch (e: Throwable) {
            // If there is a failure, update state and track it
            _previewGenerationState.value = LoadingState.FAILED
            itemInteractor.trackVideoContentInsertionFailed()
        }
    }

    // Handle the play button click
    fun onPlayClicked() {
        itemInteractor.previewVideo()
    }

    // Handle view binding
    fun onViewBound() {
        _isVisible.value = true
    }

    // Handle view unbinding
    fun onViewUnbound() {
        _isVisible.value = false
    }

    // Cancel any ongoing processes when no longer needed
    override fun cancel() {
        // A cancelled job only reports the cancellation and leaves this state alone, so LOADING is
        // moved to FAILED here to avoid a stuck loading state.
        if (_previewGenerationState.value == LoadingState.LOADING) {
            _previewGenerationState.value = LoadingState.FAILED
        }
        // A cancelled scope cannot launch again, so a fresh child scope is created and later
        // clicks still start an insertion.
        insertingScope.cancel()
        insertingScope = scope.createChildScope()
    }
}
