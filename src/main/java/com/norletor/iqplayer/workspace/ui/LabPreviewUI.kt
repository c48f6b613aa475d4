/*
 * Shows a preview image for a single lab widget, and clicking it opens that widget. Each distinct
 * reference from the view model becomes a pair of widget id and bitmap. The first pair has a null
 * bitmap so the old image is hidden at once, and the second carries the decoded bitmap when the
 * reference has a preview id. transformLatest cancels a load that is still running when a newer
 * reference arrives.
 */
package com.norletor.iqplayer.workspace.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.view.toVisibleOrGone
import com.norletor.iqplayer.lesson.domain.BytesLessonResource
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.transformLatest
import timber.log.Timber
import java.util.UUID
import java.util.concurrent.CancellationException

class LabPreviewUI(
    lifecycleOwner: LifecycleOwner,
    private val view: ImageView,
) : LateBindingLifecycleUI<WorkspaceViewModel>(lifecycleOwner) {

    override fun bind(s: CoroutineScope, vm: WorkspaceViewModel) {
        super.bind(s, vm)
        bind(viewModel.singleLabPreviewRefs.distinctUntilChanged().transformLatest { ref ->
            val widgetId = ref.widgetId
            // Hide the preview until the new bitmap is loaded
            emit(widgetId to null)
            // With no preview id, only the null-bitmap pair is emitted, so the image stays hidden
            // but clicking still targets the widget.
            val labPreviewId = ref.labPreviewId ?: return@transformLatest
            // Swallow the exception and show no preview
            val labPreviewBitmap = try {
                val lessonResource = viewModel.getLabPreview(labPreviewId) as BytesLessonResource
                with(lessonResource.buffer) {
                    // decodeByteArray returns null for bytes it cannot decode, which hides the
                    // view just as a failure does.
                    BitmapFactory.decodeByteArray(this, 0, size)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Timber.e(e)
                null
            }
            emit(widgetId to labPreviewBitmap)
        }) { (widgetId, bitmap) ->
            view.visibility = (bitmap != null).toVisibleOrGone()
            view.setImageBitmap(bitmap)
            // A null widget id removes the click listener, so a stale listener cannot open an
            // earlier widget.
            if (widgetId == null) {
                view.setOnClickListener(null)
            } else {
                view.setOnClickListener {
                    viewModel.openWidget(widgetId)
                }
            }
        }
    }
}
