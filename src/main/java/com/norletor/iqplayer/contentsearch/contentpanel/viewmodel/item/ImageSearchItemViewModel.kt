/*
 * View model for one image search result that exposes preview loading, full-image loading and
 * visibility as state flows for the bound view. A click launches a coroutine that downloads the
 * image, falling back to the thumbnail. It then marks loading done, waits the animation duration
 * and has the interactor insert the resource. The insertion animation fires only when loading
 * completes while the view is bound. cancel() stops any running insert and resets the launching
 * scope.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.item

import com.norletor.commonplayer.util.kotlin.createChildScope
import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.iqplayer.contentsearch.contentpanel.interactor.item.ImageSearchItemInteractor
import com.norletor.iqplayer.util.math.SimplePoint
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
import timber.log.Timber

class ImageSearchItemViewModel(
    private val scope: CoroutineScope,
    private val itemInteractor: ImageSearchItemInteractor,
) : SearchItemViewModel {

    val thumbnailUrl: String = itemInteractor.data.thumbnailUrl

    val thumbnailSize: SimplePoint = itemInteractor.data.thumbnailSize

    private val _previewState = MutableStateFlow(LoadingState.EMPTY)

    val previewStates: Flow<LoadingState> = _previewState

    private val _imageLoadingState = MutableStateFlow(LoadingState.EMPTY)

    val imageLoadingState: Flow<LoadingState> = _imageLoadingState

    /**
     * Emits Unit whenever the image has been loaded and the item is visible,
     * i.e. each time the insertion animation should start.
     */
    val insertionAnimationTrigger: Flow<Unit> = imageLoadingState
        .drop(1) // skip the initial state
        .filter { it == LoadingState.LOADED }
        .transformLatest { emitAll(isVisible) }
        .filter { it == true }
        .map { Unit }

    private val _isVisible: MutableStateFlow<Boolean> = MutableStateFlow(false)

    val isVisible: Flow<Boolean> = _isVisible

    /**
     * A result can be clicked only after its preview has loaded; an empty or failed preview keeps
     * it disabled.
     */
    val isClickable: Flow<Boolean> = previewStates.map { it == LoadingState.LOADED }

    val animationDuration: Long = 700L

    /**
     * A cancelled scope launches nothing, so cancel() replaces this scope instead of reusing it.
     */
    private var insertingScope: CoroutineScope = scope.createChildScope()

    private fun launchImageInserting() =
        insertingScope.launchWithStack {
            try {
                _imageLoadingState.value = LoadingState.LOADING

                // Cancellation is rethrown so the outer handler can track it; any other download
                // error is logged and yields null.
                val image = try {
                    itemInteractor.downloadImage()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    Timber.e(e)
                    null
                }


                // If the thumbnail download also throws, the outer handler sets FAILED.
                val resource = image ?: itemInteractor.downloadThumbnail()
                _imageLoadingState.value = LoadingState.LOADED

                // Setting LOADED starts the insertion animation, so insertion waits 700 ms for it
                // to play.
                delay(animationDuration)

                itemInteractor.insertImage(resource)
            } catch (e: CancellationException) {
                // The loading state is left unchanged here; cancel() moves it from LOADING to
                // FAILED itself.
                itemInteractor.trackImageContentInsertionCancelled()
            } catch (e: Throwable) {
                _imageLoadingState.value = LoadingState.FAILED
                itemInteractor.trackImageContentInsertionFailed()
            }
        }

    fun onItemClicked() {
        launchImageInserting()
    }

    fun onPreviewLoadFailed() {
        _previewState.value = LoadingState.FAILED
    }

    fun onPreviewLoadSuccess() {
        _previewState.value = LoadingState.LOADED
    }

    fun onViewBound() {
        _isVisible.value = true
    }

    fun onViewUnbound() {
        _isVisible.value = false
    }

    override fun cancel() {
        // Only LOADING becomes FAILED, so a cancel during the animation delay leaves the state at
        // LOADED.
        if (_imageLoadingState.value == LoadingState.LOADING) {
            _imageLoadingState.value = LoadingState.FAILED
        }

        insertingScope.cancel()
        insertingScope = scope.createChildScope()
    }
}
