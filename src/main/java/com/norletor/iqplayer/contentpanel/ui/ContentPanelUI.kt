/*
 * Drives the insert-media popup: it adds a command bar button, shows or hides the panel through
 * ContentPanelViewModel, switches between the web and board tabs, and turns image URIs into bytes
 * for insertion. Construction adds the button, hidden, and wires click listeners that go through
 * nullableViewModel, so clicks before bind are ignored. bind then connects the view model's flows
 * to the command bar and views. insertImage decodes on Dispatchers.Default and then either reports
 * an unsupported image or passes the type, size and bytes to the view model.
 */
package com.norletor.iqplayer.contentpanel.ui

import android.graphics.BitmapFactory
import android.graphics.Point
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import com.norletor.commoncommandbar.buttons.ButtonInfo
import com.norletor.commoncommandbar.buttons.enums.ButtonRegion
import com.norletor.commoncommandbar.buttons.enums.ButtonState
import com.norletor.commonplayer.boardsupport.BoardSettingsInstance
import com.norletor.commonplayer.ui.LateBindingVisibilityUI
import com.norletor.commonplayer.view.setVisibleOrGone
import com.norletor.iqplayer.R
import com.norletor.iqplayer.contentpanel.viewmodel.ContentPanelViewModel
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.share.fileexplorer.usb.isUsbFilePath
import com.norletor.iqplayer.util.android.toBitmapSizeOrNull
import com.norletor.iqplayer.util.commandbar.CommandBarHelper
import com.norletor.iqplayer.util.io.readSampledBitmapBytesOrNull
import com.norletor.iqplayer.util.uri.convertDocumentToUSBPath
import com.norletor.iqplayer.util.uri.toDownloadsPathOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.CancellationException

/**
 * Id of the command bar button that toggles this panel; the same text is used as a literal in the
 * button calls below.
 */
private const val INSERT_MEDIA_CONTENT = "insert_media_content"

class ContentPanelUI(
    lifecycleOwner: LifecycleOwner,
    private val activityBinding: WhiteboardActivityBinding,
    private val commandBarHelper: CommandBarHelper
) : LateBindingVisibilityUI<ContentPanelViewModel>(
    lifecycleOwner,
    activityBinding.searchMediaPanelPopup.root
) {

    private val binding = activityBinding.searchMediaPanelPopup
    private val mediaPanel = binding.webMediaSearchPanel
    private val webSearchUnavailable = binding.webSearchUnavailableLayout
    private val fixItButton = binding.webSearchUnavailableFixBtn
    private val boardOptionBtn = binding.boardOptionBtn
    private val webOptionBtn = binding.webOptionBtn
    private val contentResolver = binding.root.context.contentResolver

    init {
        addCommonCommandBar()
        listenToUI()
    }

    /**
     * expectedType, when given, takes precedence over the type the ContentResolver reports for the
     * URI.
     */
    suspend fun insertImage(uri: Uri, expectedType: String? = null) {
        try {
            val (type, size, bytes) = withContext(Dispatchers.Default) {
                decodeImage(uri, expectedType)
            }
            // Empty bytes are the decoder's signal that the type is unknown, the stream could not
            // be read, or the image has no usable size.
            if (bytes.isEmpty()) {
                Timber.w("Unsupported type. $uri")
                viewModel.showUnsupportedImageError()
                return
            }
            viewModel.insertImage(type, size.x, size.y, bytes)
        } catch (e: CancellationException) {
            // ignore, respect coroutine cancellation
            throw e
        } catch (e: Throwable) {
            // Errors other than cancellation are only logged, so a failed read inserts nothing and
            // shows no error.
            Timber.e(e)
        }
    }

    override fun bind(s: CoroutineScope, vs: ContentPanelViewModel) {
        // super.bind must run first so viewModel is available to the bind calls that follow.
        super.bind(s, vs)
        bindCommonCommandBar()
        bindUI()
        bindTouchInterceptListener()
    }

    private fun addCommonCommandBar() {
        val buttonInfo = ButtonInfo.ButtonInfoBuilder("insert_media_content")
            .withRegion(ButtonRegion.BUTTON_REGION_MIDDLE)
            .withColorFilterEnabled(true)
            .withState(ButtonState.BUTTON_STATE_NORMAL)
            .withImage(R.drawable.web_media_search_panel_ccb)
            // hidden until initialization
            .withVisible(false)
            .build()
        // The button stays hidden until contentPanelButtonVisible emits true after bind.
        commandBarHelper.addButton(buttonInfo)
    }

    private fun listenToUI() {
        fixItButton.setOnClickListener {
            // Opens the board's Wi-Fi settings so the user can restore the connection that web
            // search needs.
            it.context.startActivity(BoardSettingsInstance.getBoardSettings(it.context).createWifiSettingsIntent())
        }

        webOptionBtn.setOnClickListener {
            nullableViewModel?.selectWebSearch()
        }

        boardOptionBtn.setOnClickListener {
            nullableViewModel?.selectBoardContent()
        }
    }

    private fun bindCommonCommandBar() {
        // Clicking this panel's button toggles it; a click on any other command bar button closes
        // the panel.
        bind(commandBarHelper.click) {
            if (it.buttonId == "insert_media_content") {
                viewModel.toggle()
            } else {
                viewModel.hide()
            }
        }
        // The button's toggled state and the media panel's visibility both follow the same
        // isVisible value, so they cannot disagree.
        bind(viewModel.isVisible) {
            commandBarHelper.setButtonToggled(
                "insert_media_content",
                it
            )
            mediaPanel.setVisibleOrGone(it)
        }
        bindWithDebounce(viewModel.contentPanelButtonVisible) {
            commandBarHelper.setButtonVisible("insert_media_content", it)
        }
    }

    private fun bindUI() {
        bind(viewModel.webSearchUnavailable) {
            webSearchUnavailable.setVisibleOrGone(it)
        }

        // Exactly one of the two tab buttons is activated at a time.
        bind(viewModel.webTabSelected) {
            webOptionBtn.isActivated = it
            boardOptionBtn.isActivated = !it
        }
    }

    private fun bindTouchInterceptListener() {
        // Any touch on the navigation intercept view closes the panel.
        bind(activityBinding.navigationTouchInterceptView.touch) {
            viewModel.hide()
        }
    }

    // Returns the mime type, size and bytes of the image; empty bytes mean it can't be used
    private fun decodeImage(uri: Uri, expectedType: String? = null): Triple<String, Point, ByteArray> {
        // With no expected type and no type from the resolver, this returns empty bytes at once,
        // and insertImage reports an unsupported image.
        val type = expectedType ?: contentResolver.getType(uri) ?: return Triple("", Point(0, 0), ByteArray(0))
        // prefer a downsampled copy, fall back to the raw bytes
        val sampledBytes = readSampledBitmapBytesOrNull(type) { options ->
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        }
        // When no sampled copy is produced, the whole stream is read as is.
        val bytes = sampledBytes ?: contentResolver.openInputStream(uri)?.use { it.readBytes() }
        val size = bytes?.toBitmapSizeOrNull()
        // Rejects null bytes, bytes whose size cannot be read, and zero dimensions; for example, a
        // size of 0 by 480 returns empty bytes.
        if (bytes != null && size != null && size.x != 0 && size.y != 0) {
            return Triple(type, size, bytes)
        }
        return Triple(type, Point(0, 0), ByteArray(0))
    }

    // Reads the WebP chunk header (bytes 12..15) to tell lossy from lossless images
    private fun getWebpMimeType(uri:Uri):String{
        val filePath = uri.path
        val defaultMime = "image/webp"
        if(filePath == null)
            return  defaultMime
        val context = activityBinding.root.context
        // USB paths are converted to a USB file path, while other URIs are resolved as Downloads
        // paths.
        val file = if(isUsbFilePath(context, uri.path!!)){
            File(uri.convertDocumentToUSBPath(context)!!)
        }else{
            val absolutePath = uri.toDownloadsPathOrNull(context)!!
            File(absolutePath)
        }
        val inputStream = FileInputStream(file)
        val headerBytes = ByteArray(30)
        inputStream.read(headerBytes,0, 30)
        // In a RIFF WebP file, bytes 0..3 are "RIFF", 4..7 the size and 8..11 "WEBP", so bytes
        // 12..15 name the first chunk.
        val headerTypeBytes = headerBytes.copyOfRange(12, 16)
        val headertype = String(headerTypeBytes, Charsets.UTF_8)
        // "VP8 " is lossy and "VP8L" lossless; the extended "VP8X" form is reported as lossy, and
        // any other value falls back to image/webp.
        return when(headertype){
            "VP8 " ->{
                "image/webp_lossy"
            }

            "VP8L" ->{
                "image/webp_lossless"
            }
            "VP8X" ->{
                "image/webp_lossy"
            }
            else -> defaultMime
        }
    }
}
