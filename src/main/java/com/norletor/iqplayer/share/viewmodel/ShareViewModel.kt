/*
 * Drives the lesson sharing panel: it saves the open lesson as a notebook copy or a PDF, lets the
 * user pick a destination folder on device storage or a USB drive, and hands the file to other
 * apps. Visibility of the popup, file explorer, conversion dialog and save toast lives in boolean
 * state flows that the UI observes, while the view model writes directly into the bound views. A
 * typical save runs exportAsPdf or saveCopy, which fill in a file name and open the explorer, then
 * savePdfOrNotebookFileToLocation, which shows the conversion dialog. While the explorer is open,
 * a USB broadcast receiver and 500 ms polling coroutines rebuild the folder list as drives come
 * and go. Its coroutines run on the lesson's coroutine scope.
 */
package com.norletor.iqplayer.share.viewmodel

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.commonplayer.util.kotlin.latestLauncher
import com.norletor.iqplayer.R
import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.lesson.domain.LessonContext
import com.norletor.iqplayer.pdfexport.adapter.PdfExporter
import com.norletor.iqplayer.share.fileexplorer.FileModel
import com.norletor.iqplayer.share.fileexplorer.FilesRecyclerAdapter
import com.norletor.iqplayer.share.fileexplorer.UsbFileModel
import com.norletor.iqplayer.share.fileexplorer.getFileModelsFromFiles
import com.norletor.iqplayer.share.fileexplorer.getFileModelsFromParentFileModel
import com.norletor.iqplayer.share.fileexplorer.getFilesFromPath
import com.norletor.iqplayer.share.fileexplorer.insertOrRemoveSubFiles
import com.norletor.iqplayer.share.fileexplorer.usb.FILE_PATH_PARENT
import com.norletor.iqplayer.share.fileexplorer.usb.FILE_PATH_USB_API_30
import com.norletor.iqplayer.share.fileexplorer.usb.createUsbReceiver
import com.norletor.iqplayer.share.fileexplorer.usb.getUsbFileModel
import com.norletor.iqplayer.util.io.createFoldersIfNeeded
import com.norletor.iqplayer.util.io.getExternalFileDirectory
import com.norletor.iqplayer.util.io.isUsb
import com.norletor.iqplayer.util.io.isWriteable
import com.norletor.iqplayer.util.io.writeToFile
import com.norletor.iqplayer.util.uuid.toUuidElseNull
import com.norletor.iqplayer.workspace.viewmodel.UsbError
import com.norletor.iqplayer.workspace.viewmodel.UsbErrorViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Interval between polls in refreshUsbList and monitorUnavailableUSB.
 */
private const val DELAY_500_MS = 500L

/**
 * addBroadcastReceiver and removeBroadcastReceiver let it register the USB receiver without
 * holding a component itself, and intentDataPath is only used to compute isShareableLesson.
 */
class ShareViewModel(
    val activityBinding: WhiteboardActivityBinding,
    private val usbErrorViewModel: UsbErrorViewModel,
    private val applicationContext: ApplicationContext,
    intentDataPath: String?,
    private val lessonContext: LessonContext,
    private val addBroadcastReceiver: (BroadcastReceiver) -> Intent?,
    private val removeBroadcastReceiver: (BroadcastReceiver) -> Unit,
    private val analytics: Analytics
) {

    private val coroutineScope = lessonContext.coroutineScope
    private val toastLauncher = coroutineScope.latestLauncher()

    /**
     * Assigned only inside the coroutine started by initializeFolders, so it holds nothing until
     * the explorer has been built once; onItemClicked and monitorUnavailableUSB read it, and
     * onItemClicked replaces it after expanding or collapsing a row.
     */
    private lateinit var fileModelsList: List<FileModel>

    private val lesson = lessonContext.lesson
    private val externalDirectoryPath = getExternalFileDirectory(applicationContext)
    private val documentsFolder =
        File(externalDirectoryPath, "Documents")
    /**
     * Destination folder for the next save; reset to the Download folder each time the explorer
     * opens and replaced by whichever row the user taps.
     */
    private var selectedFilePath = "$externalDirectoryPath/Download"
    private val currentPackage = applicationContext.packageName
    /**
     * Latest USB lookup, refreshed by the polling methods; getSavePath and onUsbDeviceDetached
     * read its name and device id.
     */
    private var usbFile: UsbFileModel? = null
    /**
     * Set by onUsbDeviceDetached during a conversion, read by setupSaveToast to pick the failure
     * text, then cleared by showSaveToast after the toast text is built.
     */
    private var isFailedSave = false
    private var isSaveInProgress = false
    /**
     * Working copy of the lesson in the external cache, named by getFileName; saveCopy and
     * shareToApp write it, and the notebook branch of savePdfOrNotebookFileToLocation copies it to
     * the chosen location.
     */
    private val file =
        File(applicationContext.externalCacheDir, getFileName())

    /**
     * Each entry is a one-character string, so callers compare characters with it.toString().
     */
    private val invalidCharacters = arrayOf("\\", "|", "\"", "<", ">", "/", "?", "*")

    private lateinit var filesRecyclerAdapter: FilesRecyclerAdapter

    // USB Reference
    private var usbReceiverAdded: Boolean = false
    /**
     * Number of USB drives seen at the last poll, -1 until refreshUsbList has sampled once; a
     * value of 0 also stops monitorUnavailableUSB.
     */
    private var usbListCount = -1
    private var usbIntervalCount = 0
    /**
     * Unchanged polls refreshUsbList allows before stopping, so with 500 ms delays it watches for
     * about five seconds after a broadcast.
     */
    private var usbTimes = 10
    /**
     * Detach events may mark the running save as failed; other device changes trigger a rescan of
     * the USB list.
     */
    private val usbReceiver = createUsbReceiver(
        onUsbDeviceDetached = { onUsbDeviceDetached() },
        onUsbDeviceChange = { refreshUsbList() }
    )

    // Share Panel Conversion Progress Layout and its elements
    private val conversionProgressLayout = activityBinding.sharePanelPdfConversionProgressLayout
    private val conversionProgressTitle =
        conversionProgressLayout.shareConversionProgressTitle
    private val conversionProgressSaving =
        conversionProgressLayout.shareConversionProgressSaving
    private val conversionProgressFileName =
        conversionProgressLayout.shareConversionProgressFileName
    private val conversionProgress = conversionProgressLayout.shareConversionProgress

    // Share Panel File Explorer View Layout and its elements
    private val shareFileExplorerLayout = activityBinding.sharePanelFileExplorerPopupLayout
    private val shareFileExplorerFileName =
        shareFileExplorerLayout.shareFileExplorerFileName
    private val shareFileExplorerFolderRecyclerView =
        shareFileExplorerLayout.shareFileExplorerFoldersContainer

    // Share Panel Save Toast Layout
    private val shareSaveToastLayout = activityBinding.sharePanelSaveToastLayout
    private val shareSaveToastRectangle =
        shareSaveToastLayout.shareSaveToastRectangle
    private val shareSaveToastText = shareSaveToastLayout.shareSaveToastText

    /**
     * Computed once at construction, so it never changes for this view model.
     */
    val isShareableLesson: Flow<Boolean> = flowOf(isShareableLesson(intentDataPath))
    private val _isShareSelected = MutableStateFlow(false)
    val isShareSelected: Flow<Boolean> = _isShareSelected
    private val _isShareFileExplorer = MutableStateFlow(false)
    val isShareFileExplorer: Flow<Boolean> = _isShareFileExplorer
    private val _isShareConversion = MutableStateFlow(false)
    val isShareConversion: Flow<Boolean> = _isShareConversion
    private val _isShareSave = MutableStateFlow(false)
    val isShareSave: Flow<Boolean> = _isShareSave
    private val _isShareFileWriteable = MutableStateFlow(true)
    private val _isShareFileNameValid = MutableStateFlow(true)
    /**
     * Save is enabled only while the selected folder is writeable and the typed name is valid;
     * both start true.
     */
    val isShareSaveEnabled = _isShareFileWriteable.combine(_isShareFileNameValid)
    {
        a, b -> a && b
    }

    init {
        addFileNameTextListener()
    }

    private fun addFileNameTextListener() {
        // Listen for filename updates
        shareFileExplorerFileName.addTextChangedListener(object : TextWatcher {
            // Worked example: "??.pdf" leaves "??" before the last dot, which is all invalid
            // characters, so the name is rejected; an empty name or ".pdf" gives an empty stem,
            // and all() on an empty string is true, so those are rejected too.
            override fun afterTextChanged(s: Editable?) {
                // The name is invalid when it consists only of invalid characters.
                if (s != null) {
                    // For this purpose, only check the name prior to the extension
                    _isShareFileNameValid.value = !s.toString().substringBeforeLast(".")
                        .all { invalidCharacters.contains(it.toString()) }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
            {
            }
        })
    }

    /**
     * With shouldToggle false this always hides the popup; with true it flips the current state.
     */
    fun toggleOrHideSharePopup(shouldToggle: Boolean) {
        _isShareSelected.value = shouldToggle && !_isShareSelected.value
    }

    fun hideSharePopup() {
        _isShareSelected.value = false
    }

    /**
     * Opening the explorer resets the destination to the Download folder, so a folder chosen in an
     * earlier session is not reused.
     */
    fun toggleShareFileExplorerView() {
        _isShareFileExplorer.value = !_isShareFileExplorer.value
        if (_isShareFileExplorer.value) {
            selectedFilePath = "$externalDirectoryPath/Download"
        }
    }

    fun hideShareFileExplorerView() {
        _isShareFileExplorer.value = false
    }

    /**
     * Hiding the conversion dialog also unregisters the USB receiver.
     */
    fun toggleConversionView() {
        _isShareConversion.value = !_isShareConversion.value
        if (!_isShareConversion.value) {
            addOrRemoveUsbReceiver(false)
        }
    }

    fun hideSharePopupKeyboard() {
        with(activityBinding.root) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    /**
     * The flag keeps registration and removal paired, so repeated calls neither register the
     * receiver twice nor unregister one that was never added; the Intent returned by
     * addBroadcastReceiver is ignored.
     */
    fun addOrRemoveUsbReceiver(shouldAdd: Boolean) {
        if (shouldAdd && !usbReceiverAdded) {
            addBroadcastReceiver(usbReceiver)
            usbReceiverAdded = true
        } else if (!shouldAdd && usbReceiverAdded) {
            removeBroadcastReceiver(usbReceiver)
            usbReceiverAdded = false
        }
    }

    /**
     * Tapping the toast hides it before the nine second timer in showSaveToast runs out.
     */
    fun setToastClickListener() {
        shareSaveToastRectangle.setOnClickListener {
            _isShareSave.value = false
        }
    }

    /**
     * Only proposes a name with a .pdf extension and opens the explorer; the PDF itself is
     * produced later in savePdfOrNotebookFileToLocation. Any exception here, including from
     * creating the Documents folder, is reported as UsbError.SPACE_FULL.
     */
    fun exportAsPdf() {
        coroutineScope.launch {
            try {
                Timber.d("Export file \"${file.name}\" as PDF")
                documentsFolder.createFoldersIfNeeded()
                // For example "Lesson.notebook" becomes "Lesson.pdf".
                file.name.toPdfFileExtension().let {
                    shareFileExplorerFileName.setText(it)
                    toggleShareFileExplorerView()
                    generateFolderViews()
                }
            } catch (e: Exception) {
                Timber.e("Could not export as PDF. User should see an error.")
                usbErrorViewModel.setError(UsbError.SPACE_FULL)
            }
        }
    }

    /**
     * Unlike exportAsPdf, this writes the cache copy first, so the notebook branch of
     * savePdfOrNotebookFileToLocation has a file to copy; failures also surface as SPACE_FULL.
     */
    fun saveCopy() {
        coroutineScope.launch {
            try {
                Timber.d("Save a copy for file \"${file.name}\"")
                // Creates the copy and opens file explorer to choose save location
                saveFileCopy(file)

                documentsFolder.createFoldersIfNeeded()
                shareFileExplorerFileName.setText(file.name)
                toggleShareFileExplorerView()
                generateFolderViews()
            } catch (e: Exception) {
                Timber.e(e, "Could not save a copy. User should see an error.")
                usbErrorViewModel.setError(UsbError.SPACE_FULL)
            }
        }
    }

    fun shareToApp() {
        coroutineScope.launch {
            Timber.d("Display more options for file \"${file.name}\"")
            saveFileCopy(file)

            // Content URI under the "<package>.provider" authority; if the provider rejects the
            // file, the intent is still sent with a null stream.
            val uri: Uri? = try {
                FileProvider.getUriForFile(
                    applicationContext,
                    "$currentPackage.provider",
                    file
                )
            } catch (e: IllegalArgumentException) {
                Timber.e(e)
                null
            }
            // The read grant lets the receiving app open the content URI.
            Intent().apply {
                action = Intent.ACTION_SEND
                type = "application/x-norletor-notebook"
                putExtra(Intent.EXTRA_STREAM, uri)
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            }.let {
                // NEW_TASK is set because the chooser is started from the application context
                // rather than an activity.
                Intent.createChooser(it, "").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.let {
                try {
                    applicationContext.startActivity(it)
                    // Tracked only when an activity was found and started.
                    analytics.trackShareLessonToApps()
                } catch (e: ActivityNotFoundException) {
                    Timber.e("No activity found trying to share notebook file")
                }
            }
        }
    }

    /**
     * Builds the toast text before clearing isFailedSave, so a failure flagged during the save is
     * shown once; the toast then stays visible for nine seconds unless tapped.
     */
    fun showSaveToast(file: File) {
        toastLauncher.launch {
            isSaveInProgress = false
            setupSaveToast(file)
            isFailedSave = false
            _isShareSave.value = true
            delay(9000)
            _isShareSave.value = false
        }
    }

    fun savePdfOrNotebookFileToLocation(
        lifecycleOwner: LifecycleOwner,
        pdfExporterScope: CoroutineScope
    ) {
        // The explorer is open when this is called, so toggling closes it.
        toggleShareFileExplorerView()
        var fileName = shareFileExplorerFileName.text.toString()

        // Remove invalid characters before saving file
        fileName = fileName.filter { !invalidCharacters.contains(it.toString()) }
        // fileName has already been stripped of invalid characters at this point, e.g. "a/b?.pdf"
        // became "ab.pdf".
        val fileSavePath = "$selectedFilePath/$fileName"
        val file = File(fileSavePath)
        // Returns without setting isSaveInProgress or showing the conversion dialog.
        if (!file.isWriteable()) {
            Timber.d("No write permissions for ${file.absolutePath}")
            return
        }
        isSaveInProgress = true

        // Takes the text after the last dot, lowercased: "Report.PDF" gives "pdf"; a name with no
        // dot yields the whole name and falls to the else branch.
        val format = fileName.split(".").last().lowercase()
        when (format) {
            "notebook" -> {
                Timber.d("Attempting Notebook export to fileSavePath=$fileSavePath")
                coroutineScope.launch {
                    setupConversionDialog(file.name, SaveFileType.NOTEBOOK)
                    // The outer file property, the cache copy, is written to the chosen
                    // destination.
                    this@ShareViewModel.file.writeToFile(file)
                    // setupConversionDialog left the bar at 80; after a one second pause it jumps
                    // to 100 and the dialog is hidden, which also removes the USB receiver.
                    delay(1000)
                    conversionProgress.progress = 100
                    toggleConversionView()
                    showSaveToast(file)
                    analytics.trackShareLessonAsNotebook()
                }
            }
            "pdf" -> {
                Timber.d("Attempting PDF export to fileSavePath=$fileSavePath")
                setupConversionDialog(file.name, SaveFileType.PDF)
                // The exporter receives this view model and the target file.
                val pdfExporter = PdfExporter(
                    scope = pdfExporterScope,
                    lifecycleOwner = lifecycleOwner,
                    activityBinding = activityBinding,
                    viewModel = this,
                    applicationContext = applicationContext,
                    lesson = lesson,
                    saveFile = file,
                    analytics = analytics
                )
                pdfExporter.exportAsPdf()
            }
            else -> {
                Timber.d("Provided file type of $format is not yet supported")
            }
        }
    }

    /**
     * Rebuilds the explorer from scratch with a new adapter each time, so USB changes are handled
     * by calling it again; it then starts USB monitoring.
     */
    private fun generateFolderViews() {
        // Setup the Folder Recycler View, Adapter, and LayoutManager
        shareFileExplorerFolderRecyclerView.layoutManager =
            LinearLayoutManager(applicationContext)
        filesRecyclerAdapter = FilesRecyclerAdapter()
        shareFileExplorerFolderRecyclerView.adapter = filesRecyclerAdapter
        filesRecyclerAdapter.onItemClickListener = { fileModel ->
            onItemClicked(fileModel)
        }
        initializeFolders()
        monitorUnavailableUSB()
    }

    /**
     * Makes the tapped row the destination and the only selected row, rechecks writeability, and
     * expands or collapses its children.
     */
    private fun onItemClicked(fileModel: FileModel) {
        // Sets the file path where the notebook or pdf is saved on storage
        Timber.d("Selected file.path=${fileModel.path}")
        selectedFilePath = fileModel.path
        fileModelsList.map { it.selected = false }
        fileModel.selected = true

        val file = File(selectedFilePath)
        _isShareFileWriteable.value = file.isWriteable()

        if (!_isShareFileWriteable.value) {
            Timber.d("Filepath is not accessible for saves: ${file.path}")

            // An unwriteable USB path triggers a full rebuild to pick up the current USB state;
            // this method then carries on with the list it already holds.
            if (file.isUsb()) {
                // Need to Refresh USB List
                generateFolderViews()
            }
        }

        // First checks if there are any sub files
        if (fileModel.subFiles > 0) {
            // Get files based on path
            val subFileModel =
                fileModelsList.getFileModelsFromParentFileModel(fileModel)
            // The result replaces the stored list, so later clicks see the expanded or collapsed
            // tree.
            val temp = fileModelsList.insertOrRemoveSubFiles(subFileModel, fileModel)
            fileModelsList = temp

            filesRecyclerAdapter.setItems(temp)
        } else {
            // Stored file model list would not require change
            filesRecyclerAdapter.setItems(fileModelsList)
        }
    }

    /**
     * Lists only folders under the external files directory, then appends the USB drive, if one is
     * found, as the last row.
     */
    private fun initializeFolders() {
        coroutineScope.launch {
            val files =
                getFilesFromPath(externalDirectoryPath, onlyFolders = true)
            fileModelsList = getFileModelsFromFiles(files)
            if (fileModelsList.isEmpty()) {
                Timber.d("files returned as empty")
            }

            usbFile = getUsbFileModel(applicationContext)
            val usbFileModel = usbFile
            if (usbFileModel != null) {
                // Prepares USB device for attachment
                val usbAttachedFileModels =
                    fileModelsList.toMutableList().also { it.add(usbFileModel.fileModel) }

                // Passes USB and default file models to populate file explorer layout
                filesRecyclerAdapter.setItems(usbAttachedFileModels)
                // Read back from the adapter so the stored list and the displayed rows are the
                // same items.
                fileModelsList = filesRecyclerAdapter.getItemList()
            } else {
                // Passes default file models (file system files) to populate file explorer layout
                filesRecyclerAdapter.setItems(fileModelsList)
            }
        }
    }

    /**
     * Does nothing unless the explorer is open. The first call records the current drive count,
     * and later polls compare against it every 500 ms. Example: the count is stored as 0, a drive
     * appears, newCount is 1, so the count becomes 1 and the view rebuilds; if the count stays
     * equal for usbTimes polls, the loop stops and resets its counter.
     */
    private fun refreshUsbList() {
        if (_isShareFileExplorer.value.not()) return

        Timber.d("Waiting for updated USB list")
        coroutineScope.launch {
            usbFile = getUsbFileModel(applicationContext)
            val newCount = if (usbFile != null) 1 else 0

            if (usbListCount != -1) {
                if (usbListCount == newCount) {
                    usbIntervalCount += 1
                    if (usbIntervalCount >= usbTimes) {
                        usbIntervalCount = 0
                        // Ends the polling chain; the next broadcast starts it again, comparing
                        // against the stored count.
                        return@launch
                    }
                    delay(DELAY_500_MS)
                    refreshUsbList()
                } else {
                    usbIntervalCount = 0
                    usbListCount = newCount
                    generateFolderViews()
                }
            } else {
                usbListCount = newCount
                delay(DELAY_500_MS)
                refreshUsbList()
            }
        }
    }

    /**
     * Runs only while the explorer is open and the last count was not 0. It polls every 500 ms
     * while a USB model is still found; once none is found it sets the count to 0, which stops
     * this loop, and rebuilds the view if the list has more than one row.
     */
    private fun monitorUnavailableUSB() {
        if (_isShareFileExplorer.value && usbListCount != 0) {
            Timber.d("Monitoring USB for corrupt state...")
            coroutineScope.launch {
                usbFile = getUsbFileModel(applicationContext)

                if (usbFile == null) {
                    usbListCount = 0
                    // Removes file explorer USB UI due to error mount (nothing seen on Browse to Location)
                    if (fileModelsList.size > 1) {
                        Timber.e("Removing USB with an unusable mount state.")
                        generateFolderViews()
                    }
                } else {
                    delay(DELAY_500_MS)
                    monitorUnavailableUSB()
                }
            }
        }
    }

    /**
     * Fills the dialog for the save type and then shows it by toggling; the notebook variant
     * starts the bar at 80 with an empty second line, while PDF starts at 0.
     */
    private fun setupConversionDialog(fileName: String, saveFileType: SaveFileType) {
        conversionProgressFileName.text = fileName
        conversionProgress.progress = 0
        when (saveFileType) {
            SaveFileType.NOTEBOOK -> {
                conversionProgressTitle.text = applicationContext.resources.getString(
                    R.string.share_pdf_saving
                )
                conversionProgressSaving.text = ""
                conversionProgress.progress = 80
            }
            SaveFileType.PDF -> {
                conversionProgressTitle.text = applicationContext.resources.getString(
                    R.string.share_pdf_conversion
                )
                conversionProgressSaving.text = applicationContext.resources.getString(
                    R.string.share_pdf_saving
                )
            }
            else -> {
            }
        }
        toggleConversionView()
    }

    /**
     * Writes the current lesson to the given path through the local lesson.
     */
    private suspend fun saveFileCopy(file: File) {
        lessonContext.localLesson.saveFileCopy(file.path)
    }

    /**
     * Example: "Lesson.pdf" gives "Lesson_pdf.notebook" and "Lesson.notebook" stays
     * "Lesson.notebook"; a name without a dot keeps its full text before ".notebook".
     */
    private fun getFileName(): String {
        var fileName = lessonContext.lessonFileName.removeExtension()
        if (lessonContext.lessonFileName.lowercase().endsWith(".pdf")) {
            fileName = "${fileName}_pdf"
        }
        return "$fileName.notebook"
    }

    private fun String.removeExtension(): String {
        return substringBeforeLast(".")
    }

    private fun String.toPdfFileExtension() = "${this.removeExtension()}.pdf"

    private fun String.toNotebookFileExtension() = "${this.removeExtension()}.notebook"

    /**
     * A null path is shareable; a path made of an empty segment and a UUID, as in "/<uuid>", is
     * not; anything else, such as "/a/b", is shareable.
     */
    private fun isShareableLesson(intentDataPath: String?): Boolean {
        if (intentDataPath == null) {
            return true
        }

        val pathParts = intentDataPath.split("/")
        return !(pathParts.size == 2 && pathParts[0].isEmpty() && pathParts[1].toUuidElseNull() != null)
    }

    /**
     * Reads isFailedSave, so it must run before showSaveToast resets the flag.
     */
    private fun setupSaveToast(file: File) {
        val fileName = file.name
        val savePath = getSavePath(file)
        shareSaveToastText.text = if (isFailedSave) {
            // E.g. "[failed message] [fileName]"
            applicationContext.resources.getString(R.string.share_save_toast_failed) + " " + fileName
        } else {
            // E.g. "[fileName] saved [saveToLocation]"
            "$fileName ${applicationContext.resources.getString(R.string.share_save_toast_saved)} $savePath"
        }
    }

    /**
     * Paths inside the external directory become folder names joined by " > ", with "Download"
     * shown as "Downloads"; e.g. "<external>/Download/Folder 1" becomes " > Downloads > Folder 1".
     * Any other path is treated as a USB location.
     */
    private fun getSavePath(file: File): String {
        val path = file.parentFile?.path!!
        // E.g. "Downloads > Folder 1 > Folder 2"
        if (!path.contains(externalDirectoryPath)) {
            val removePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) FILE_PATH_USB_API_30 else FILE_PATH_PARENT
            // After removing the mount prefix, the first segment is dropped; if what remains
            // equals the device id, the file sits at the drive root and only the drive name is
            // shown.
            val socketPath = path.removePrefix(removePath)
            val mainPath = socketPath.substringAfter("/")
            val usbName = usbFile?.fileModel?.name ?: "USB DEVICE"
            val deviceId = usbFile?.deviceId

            // Show USB name first then append recent path from where it file saved
            // e.g. "My NewUSB > Folder 1 > Folder 2"
            return if (mainPath == deviceId) usbName else usbName + " > " + mainPath.replace("/",
                " > "
            )
        } else {
            // Split the path in order to re-create it in a more user-friendly way
            // E.g. "Smart Learning" > "Pictures"
            return path
                .removePrefix(externalDirectoryPath)
                .replace("Download", "Downloads")
                .replace("/", " > ")
        }
    }

    /**
     * Marks the save as failed only when the conversion dialog is visible and the destination path
     * contains the detached drive's id; the flag is read when the save toast is built.
     */
    private fun onUsbDeviceDetached() {
        Timber.d("USB Device detached")
        // When removing USB while file download in progress - show failed toast message
        val deviceId = usbFile?.deviceId
        if (deviceId != null && selectedFilePath.contains(deviceId) && _isShareConversion.value) {
            isFailedSave = true
        }
    }
}
