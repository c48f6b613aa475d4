/*
 * Renders one content-source row and turns a click into an activity request through the callback
 * passed in by the adapter. A gallery click sends a get-content intent for images straight away. A
 * camera click first checks that the first listed camera reports a hardware level. It then creates
 * a FileProvider Uri for the capture file and sends an image-capture intent aimed at that Uri. The
 * request codes come from shared constants, so the caller can tell the results apart.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.ui

import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.provider.MediaStore

import androidx.recyclerview.widget.RecyclerView

import com.norletor.iqplayer.databinding.AddMediaBoardViewItemBinding

import java.util.concurrent.CancellationException

import timber.log.Timber

class BoardContentSourceRecyclerViewHolder(
    private val itemBinding: AddMediaBoardViewItemBinding,
    private val activityResultRequest : (Intent, Int) -> Unit ,
    private val cameraManager: CameraManager
) : RecyclerView.ViewHolder(itemBinding.root) {

    private fun launchIntent(intent: Intent, intentCode: Int) {
        activityResultRequest(intent,intentCode)
    }

    fun bind(source : BoardContentSource) {
        itemBinding.contentSourceDescription.text = itemView.resources.getString(source.stringRes)
        itemBinding.contentSourceIcon.setImageResource(source.sourceIconRes)
        itemView.setOnClickListener {
            if (source.contentSource == ContentSource.Gallery) {
                launchIntent(createOpenGalleryIntent(), REQUEST_GALLERY_IMAGE_INTENT_CODE)
            } else if (source.contentSource == ContentSource.Camera) {
                setupCameraIntent(it.context)
            }
        }
    }

    private fun createOpenGalleryIntent(): Intent {
        val supportedImageTypes = arrayOf(
            "image/jpeg",
            "image/jpg",
            "image/png",
            "image/gif"
        )
        return Intent().apply {
            action = Intent.ACTION_GET_CONTENT
            type = "image/*"
            // The type alone allows any image; this extra narrows the picker to these four
            // formats.
            putExtra(Intent.EXTRA_MIME_TYPES, supportedImageTypes)
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
    }

    private fun setupCameraIntent(context: Context) {
        if (isCameraIntentPossible()) {
            launchIntent(createCameraButtonIntent(context), REQUEST_CAMERA_IMAGE_INTENT_CODE)
        }
    }

    /**
     * Returns false when there are no cameras or the first camera's characteristics lack a
     * hardware level. Any other error is logged and also gives false, while CancellationException
     * is rethrown.
     */
    private fun isCameraIntentPossible(): Boolean {
        return  try {
            if (cameraManager.cameraIdList.isNotEmpty()) {
                cameraManager.getCameraCharacteristics(cameraManager.cameraIdList[0])
                    ?.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) != null
            } else {
                false
            }
        } catch (e : CancellationException){
            throw e
        } catch (e : Throwable){
            Timber.e(e)
            false
        }
    }

    private fun createCameraButtonIntent(context: Context): Intent {
        // Creates the capture directory if it is missing. Every call points at the same file name,
        // so a new capture overwrites the previous one.
        val imageUri = AddContentFileProviderHelper.getUriFromProvider(context)
        return Intent().apply {
            action = MediaStore.ACTION_IMAGE_CAPTURE
            // Grant the camera app write access to the output Uri.
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_GRANT_WRITE_URI_PERMISSION

            // Specify the file to be used for the camera output.
            putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        }
    }
}
