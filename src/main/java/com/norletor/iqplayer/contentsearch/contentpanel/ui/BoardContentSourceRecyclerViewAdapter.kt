/*
 * Backs a RecyclerView list of content sources that starts from the shared gallery and camera
 * entries, then drops or restores the camera entry as the device reports cameras. setup registers
 * a camera availability callback on the main looper and syncs the list once. cleanUp unregisters
 * that callback, so the two calls must be paired over the adapter's lifetime. Every holder it
 * creates gets the same result-request callback and camera manager.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.ui

import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norletor.iqplayer.databinding.AddMediaBoardViewItemBinding

class BoardContentSourceRecyclerViewAdapter(
private val context: Context,
private val activityResultRequest : (Intent, Int) -> Unit
) : RecyclerView.Adapter<BoardContentSourceRecyclerViewHolder>() {
    private val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    /**
     * A mutable copy, so removing or re-adding the camera entry leaves the shared list untouched.
     */
    private val sourceList = boardContentSources.toMutableList()

    fun setup() {
        cameraManager.registerAvailabilityCallback(
            cameraAvailabilityCallback, Handler(
                Looper.getMainLooper()
            )
        )
        updateSources()
    }

    fun cleanUp() {
        cameraManager.unregisterAvailabilityCallback(cameraAvailabilityCallback)
    }

    private val cameraAvailabilityCallback = object : CameraManager.AvailabilityCallback() {
        override fun onCameraAvailable(cameraId: String) {
            super.onCameraAvailable(cameraId)
            updateSources()
        }

        override fun onCameraUnavailable(cameraId: String) {
            super.onCameraUnavailable(cameraId)
            updateSources()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoardContentSourceRecyclerViewHolder {
        val layoutInflater = AddMediaBoardViewItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return BoardContentSourceRecyclerViewHolder(layoutInflater, activityResultRequest,cameraManager)
    }

    override fun onBindViewHolder(holder: BoardContentSourceRecyclerViewHolder, position: Int) {
        holder.bind(sourceList[position])
    }

    override fun getItemCount(): Int {
        return sourceList.size
    }

    /**
     * Checks the whole camera id list rather than the camera named in the callback, so both
     * callbacks simply re-sync. The contains checks stop the camera entry from being added twice.
     * Re-adding appends it, so the order gallery then camera comes back.
     */
    private fun updateSources() {
        if (cameraManager.cameraIdList.isEmpty() && sourceList.contains(cameraSource)){
            sourceList.remove(cameraSource)
        } else if (cameraManager.cameraIdList.isNotEmpty() && !sourceList.contains(
                cameraSource
            )){
            sourceList.add(cameraSource)
        }
    }
}
