/*
 * Runs handwriting recognition through two back ends: one MyScript iink Engine with a private
 * content package, and ML Kit digital ink recognizers for text, shapes and emoji. Construction
 * launches setup that obtains an HWR service, builds settings, configures the engine for the
 * current locale and subscribes to locale changes. Callers go through withEditor, which either
 * hands the ML Kit recognizers to the block or suspends in getEngine until engineFlow holds a
 * configured engine. It then builds a renderer, editor and part that live only for that call.
 * configureRecognitionEngine cancels and joins the previous configuration job, and close releases
 * the package and recognizers.
 */
package com.norletor.bindings.magicmarker.internal

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.MlKitException
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.vision.digitalink.DigitalInkRecognition
import com.google.mlkit.vision.digitalink.DigitalInkRecognitionModel
import com.google.mlkit.vision.digitalink.DigitalInkRecognitionModelIdentifier
import com.google.mlkit.vision.digitalink.DigitalInkRecognizer
import com.google.mlkit.vision.digitalink.DigitalInkRecognizerOptions
import com.evtatec.iink.ContentPackage
import com.evtatec.iink.Engine
import com.norletor.bindings.iQVersion
import com.norletor.bindings.magicmarker.HWRSettings
import com.norletor.bindings.magicmarker.enums.InkRecognitionType
import com.norletor.bindings.magicmarker.enums.RecognitionEngineType
import com.norletor.bindings.magicmarker.internal.hwrservice.LocalHWRService
import com.norletor.bindings.magicmarker.models.InkPropertyData
import com.norletor.bindings.magicmarker.myscript.certificate.MyCertificate
import com.norletor.bindings.magicmarker.myscript.iink.uireferenceimplementation.FontMetricsProvider
import com.norletor.commonframework.handwritingrecognition.HWRLocale
import com.norletor.commonframework.handwritingrecognition.service.IHWRBundleResult
import com.norletor.commonframework.handwritingrecognition.service.IHWRService
import java.io.Closeable
import java.io.File
import java.util.HashMap
import java.util.HashSet
import java.util.UUID
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Owns the engine, its content package and the ML Kit clients, and releases them in close, so one
 * instance should be closed when its owner is done with recognition.
 */
class HWR(
    internal val context: Context,
    private val hwrScope: CoroutineScope
) : Closeable {
    /**
     * Shared working directory, passed both to LocalHWRService and to HWRSettings.
     */
    private val hwrBaseDir = File(context.filesDir, "HWR")
    /**
     * Created at construction and reused by every editor, but handed to callers only through
     * engineFlow once a configuration run has set its search path and language.
     */
    internal val engine = Engine.create(MyCertificate.getBytes())
    /**
     * A random name gives each HWR instance its own package, and close deletes the package by this
     * same name.
     */
    private val packageName = UUID.randomUUID().toString() + ".iink"
    private val contentPackage: ContentPackage = engine.createPackage(packageName)

    /**
     * A null value means configuration is in progress, and getEngine suspends until a run stores
     * the engine again.
     */
    internal val engineFlow = MutableStateFlow<Engine?>(null)

    //For HWR Service
    private lateinit var hwrService: IHWRService
    /**
     * Assigned only once the service is obtained, so withEditor checks isInitialized before
     * reading it.
     */
    internal lateinit var settings: HWRSettings

    //For Native HWR
    internal var model : DigitalInkRecognitionModel? = null
    private val remoteModelManager = RemoteModelManager.getInstance()
    private var recognizer : DigitalInkRecognizer? = null
    private var shapeRecognizer : DigitalInkRecognizer? = null
    private var emojiRecognizer : DigitalInkRecognizer? = null
    /**
     * Written by a configuration run only after the locale's data folder resolves, and compared in
     * getEngine to decide whether to reconfigure.
     */
    internal var localeUsedForEngine: HWRLocale? = null
    /**
     * Kept so that the next configuration run can cancel this one and wait for it to end.
     */
    private var configureRecognitionEngineJob: Job? = null

    init {
        // Setup runs asynchronously and settings is lateinit. Before this finishes, or after service
        // retrieval fails, withEditor takes the MyScript path and getEngine the default locale.
        hwrScope.launch {
            // Setup the HWR Service
            if(iQVersion.isIQ4()) {
                // IQ4 devices use a local service rooted at the shared HWR directory instead of
                // the legacy client.
                hwrService = LocalHWRService(context, hwrScope, hwrBaseDir)
            } else {
                try {
                    // first with this predicate suspends until the client flow emits a non-null
                    // service, so the !! only narrows the type.
                    hwrService = HWRServiceClientLegacy.getInstance(context).hwrService.first{
                        it != null
                    }!!
                } catch (ex: Exception) {
                    Log.e("HWR", "Failed to retrieve HWR service to listen for locale changes.", ex)
                    // Returning here leaves settings unassigned and engineFlow null; a later
                    // getEngine call then starts configuration itself because localeUsedForEngine
                    // is still null.
                    return@launch
                }
            }
            // settings must be assigned before configureRecognitionEngine, which reads the current
            // locale from it when no override is given.
            settings = HWRSettings(context, hwrScope, hwrBaseDir, hwrService)
            configureRecognitionEngine()
            try {
                // A failed registration is only logged; the engine keeps whatever locale the call
                // above configures.
                hwrService.addCurrentLocaleListener(HWRLocaleListener(this@HWR))
            } catch (ex: Exception) {
                Log.e("HWR", "Failed to listen for HWR locale changes.", ex)
            }
        }
    }

    /**
     * Resolves the locale from the override, then from settings, then from the default. It
     * reconfigures only on a mismatch. For example, an engine set up for one locale and a call
     * with a different override clears engineFlow, and the call waits for the new run.
     */
    private suspend fun getEngine(localeOverride : HWRLocale?): Engine {
        val locale : HWRLocale = localeOverride ?: try {
            settings.getCurrentLocale()
        } catch (e: Exception) {
            Log.e("HWR", "Could not get current locale. Default to ${HWRServiceDefaultLocale.name}")
            HWRServiceDefaultLocale
        }

        if (locale != localeUsedForEngine) {
            configureRecognitionEngine(locale)
        }

        // configureRecognitionEngine clears the flow before it returns, so this waits for the run
        // just started and does not take the engine in its previous configuration.
        return engineFlow.filterNotNull().first()
    }

    /**
     * The package is closed before it is deleted from the engine by name, then each ML Kit client
     * that was created is closed.
     */
    override fun close() {
        contentPackage.close()
        engine.deletePackage(packageName)
        recognizer?.close()
        shapeRecognizer?.close()
        emojiRecognizer?.close()
    }

    /**
     * Runs block with an InkInjector. It uses the ML Kit recognizers with no editor when native
     * HWR applies; otherwise it uses a fresh MyScript editor bound to a new part, which is torn
     * down when block returns or throws.
     */
    internal suspend fun <T> withEditor(
        type: InkRecognitionType,
        solveEquations: Boolean,
        metrics: DisplayMetrics,
        xdpi: Float,
        ydpi: Float,
        viewWidth: Int,
        viewHeight: Int,
        inkProperties: InkPropertyData,
        localeOverride : HWRLocale? = null,
        block: (InkInjector) -> T
    ): T {
        // MATH, DRAWING and DIAGRAM always take the MyScript path. TEXT, SHAPE and EMOJI go native
        // only once settings exist and ask for it, and the recognizers may still be null if no
        // model was set.
        if(::settings.isInitialized && settings.shouldUseNativeHWR() && (type == InkRecognitionType.TEXT || type == InkRecognitionType.SHAPE || type == InkRecognitionType.EMOJI)) {
            return block(
                InkInjector(null, recognizer, shapeRecognizer, emojiRecognizer, RecognitionEngineType.MLKIT)
            )
        }

        val engine = getEngine(localeOverride)
        val renderer = engine.createRenderer(xdpi, ydpi, null)
        val editor = engine.createEditor(renderer)
        // Each editor gets its own font metrics provider with an empty map.
        editor.setFontMetricsProvider(FontMetricsProvider(metrics, HashMap()))
        editor.setViewSize(viewWidth, viewHeight)
        // Leaves glyph data out of JIIX exports.
        editor.configuration.setBoolean("export.jiix.glyphs", false)
        // %06X pads the colour to at least six upper-case hex digits, so 0x1E90FF becomes
        // "#1E90FF" and 0xFF becomes "#0000FF".
        val hexColor = String.format("#%06X", inkProperties.color)

        // SHAPE and DIAGRAM both use a Diagram part, but only DIAGRAM gets the colour and pen
        // theme. The else branch covers TEXT and EMOJI when they fall through to MyScript.
        val part = when (type){
            InkRecognitionType.MATH ->{
                editor.setTheme(".math { color: $hexColor; }")
                editor.configuration.setBoolean("math.solver.enable", solveEquations)
                contentPackage.createPart("Math")
            }

            InkRecognitionType.SHAPE -> {
                contentPackage.createPart("Diagram")
            }
            InkRecognitionType.DRAWING -> {
                editor.setTheme(".drawing { color: $hexColor; }")
                contentPackage.createPart("Drawing")
            }
            InkRecognitionType.DIAGRAM -> {
                editor.setTheme(".diagram { color: $hexColor; -myscript-pen-brush: Polyline; -myscript-pen-width: ${inkProperties.lineThickness} }")
                contentPackage.createPart("Diagram")
            }
            else -> {
                // toInt drops any fraction of the font size, so 14.7 becomes 14.
                editor.setTheme(".text { font-size: ${inkProperties.fontSize.toInt()}; font-family: ${inkProperties.fontFamily}; }")
                contentPackage.createPart("Text")
            }
        }

        // The part must be attached before block runs so the injector's editor writes into it.
        editor.setPart(part)
        try {
            return block(
                InkInjector(editor, recognizer, shapeRecognizer, emojiRecognizer, RecognitionEngineType.MYSCRIPT)
            )
        } finally {
            // Cleanup runs even if block throws. The part is detached and closed first, then the
            // editor, then the renderer the editor was built on.
            contentPackage.removePart(part)
            part.close()
            editor.close()
            renderer.close()
        }
    }

    /**
     * Applies a locale, or the current one from settings, to both back ends. It sets the ML Kit
     * model and the engine's search path, language and export options, then publishes the engine
     * on engineFlow.
     */
    private fun configureRecognitionEngine(localeOverride: HWRLocale? = null) {
        // Clearing the flow first makes every getEngine call suspend until this run publishes the
        // engine again. If the run returns early, the engine is published in its previous configuration.
        engineFlow.value = null
        val prevConfigureRecognitionEngineJob = configureRecognitionEngineJob
        configureRecognitionEngineJob = hwrScope.launch {
            // Waiting for the previous run to finish means only one run writes
            // engine.configuration at a time.
            prevConfigureRecognitionEngineJob?.cancelAndJoin()
            // Get the current locale
            val locale: HWRLocale = localeOverride ?: try {
                settings.getCurrentLocale()
            } catch (e: Exception) {
                Log.e("HWR", "Unable to retrieve current HWR locale")
                // A cancelled run must not publish, because a newer run now owns engineFlow.
                if (isActive) engineFlow.value = engine
                return@launch
            }
            Log.d("HWR", "HWR engine is using locale: $locale")

            // Retrieve conf folder for the locale
            val currentDirHWR = try {
                getLocalTextConfDir(locale)
            } catch (e: Exception) {
                Log.e("HWR", "No data for HWR locale", e)
                if (isActive) engineFlow.value = engine
                return@launch
            }

            // Set model for MLKit recognizer
            setModel(locale.name)
            // A null model means no ML Kit identifier exists for the locale, so the download check
            // is treated as already done.
            val isModelDownloaded = if (model == null) Tasks.forResult(true) else checkIsModelDownloaded()

            // This task chain is not awaited: configuration continues at once, and the model may
            // still be downloading when the engine is published.
            isModelDownloaded.onSuccessTask{ it : Boolean ->
                if (!it) {
                    Log.i("HWR", "Model not downloaded yet, downloading...")
                    download(model).onSuccessTask{
                        Log.i("HWR", "Model successfully downloaded")
                        Tasks.forResult("Model successfully downloaded")
                    }
                    // Returns straight away with this message, whatever the download started above
                    // later does.
                    Tasks.forResult("Model not downloaded yet")
                } else {
                    Tasks.forResult("Model already downloaded")
                }
            }

            // Set only after the data folder resolved, so failed runs leave the old value and the
            // next getEngine call tries again.
            localeUsedForEngine = locale
            // Shape and emoji clients are created only while they are null, so later locale
            // changes do not rebuild them.
            checkAndDownloadOtherModels()

            // Set the search path.
            val searchPath = if (currentDirHWR == defaultHWRAssetsFolder(context)){
                arrayOf("$currentDirHWR/conf")
            } else {
                arrayOf("$currentDirHWR/conf", "${defaultHWRAssetsFolder(context)}/conf")
            }
            Log.d("HWR", "Configuration search paths for locale $locale are ${searchPath.toList()}")
            val configuration = engine.configuration
            configuration.setStringArray("configuration-manager.search-path", searchPath)

            // Temporary package files go under the app's files directory in tmp.
            configuration.setString("content-package.temp-folder", "${context.filesDir.path}${File.separator}tmp")

            configuration.setString("lang", locale.name)
            configuration.setBoolean("text.guides.enable", false)
            configuration.setBoolean("gesture.enable", false)
            configuration.setBoolean("diagram.convert.text", false)
            // Caps exported images at 1500 and renders them at 72.
            configuration.setNumber("export.image-max-size", 1500)
            configuration.setNumber("export.image-resolution", 72)
            engineFlow.value = engine
        }
    }

    //For HWR Service
    internal suspend fun getLocalTextConfDir(locale: HWRLocale): String {
        val result = suspendCoroutine<Bundle> { cont ->
            hwrService.getLocalTextDataPath(
                locale.name,
                object : IHWRBundleResult.Stub() {
                    override fun onResult(result: Bundle) {
                        cont.resumeWith(Result.success(result))
                    }

                    override fun onFail(error: String) {
                        cont.resumeWith(Result.failure(Exception(error)))
                    }
                }
            )
        }

        val dir = result.getString("path")
        // A null path always fails. A path that does not exist fails too, except for the default
        // locale, whose path is returned even when missing.
        val path = if (dir == null || (locale != HWRServiceDefaultLocale && !File(dir).exists())) {
            null
        } else {
            dir
        }
        if (path == null) {
            throw Exception("Unable to get the path to text assets files for: $locale")
        }

        return path
    }

    //For Native HWR
    internal fun setModel(languageTag: String): String {
        // The previous model and recognizer are cleared first, so a parse failure or unknown tag
        // leaves both null.
        model = null
        recognizer?.close()
        recognizer = null

        val identifier = try{
            DigitalInkRecognitionModelIdentifier.fromLanguageTag(languageTag)
        } catch (e: MlKitException){
            Log.e("HWR", "Failed to parse language '$languageTag'")
            // Returns an empty string here but a message when no identifier exists;
            // configureRecognitionEngine ignores the result either way.
            return ""
        }
        if (identifier == null) {
            return "No model for language: $languageTag"
        }
        val nullAbleModel : DigitalInkRecognitionModel? =
            (DigitalInkRecognitionModel.builder(identifier).build())
        model = nullAbleModel
        // The recognizer is created straight away, before its model is known to be downloaded.
        val options = DigitalInkRecognizerOptions.builder(model!!).build()
        recognizer = DigitalInkRecognition.getClient(options)
        Log.i("HWR", "Model set for language '$languageTag' ('${identifier}.languageTag').");
        return "Model set for language: $languageTag"
    }

    //for native Hwr
    private fun getDownloadedModelLanguages(): Task<Set<String>> {
        return remoteModelManager.getDownloadedModels(
            DigitalInkRecognitionModel::class.java
        ).onSuccessTask { remoteModels ->
            val remoteModelLanguages = HashSet<String>()
            for (remoteModel in remoteModels) {
                val languageTag = remoteModel.modelIdentifier.languageTag
                remoteModelLanguages.add(languageTag)
            }
            Log.i("HWR", "Downloaded models for languages:$remoteModelLanguages")
            Tasks.forResult(remoteModelLanguages.toSet())
        }
    }

    //For Native HWR
    internal fun download(model: DigitalInkRecognitionModel?): Task<String> {
        // A null model yields a successful task at once; otherwise a failed download is logged and
        // the returned task fails.
        return if(model == null) {
            Tasks.forResult("Model not selected.")
        } else {
            remoteModelManager.download(model, DownloadConditions.Builder().build())
                .onSuccessTask{
                    Log.i("HWR", "Model download succeeded.")
                    Tasks.forResult("Downloaded model successfully")
                }
                .addOnFailureListener { e ->
                    Log.e("HWR", "Error while downloading the model: $e")
                }
        }
    }
    //FOR Native HWR
    internal fun checkIsModelDownloaded(): Task<Boolean> {
        // Requires model to be non-null, which configureRecognitionEngine checks before calling.
        return remoteModelManager.isModelDownloaded(model!!)
    }
    //FOR Native HWR
    internal fun checkAndDownloadOtherModels() {
        // Each client is built once and its model download is started without waiting, so the
        // first recognitions may run before the model is present.
        if(shapeRecognizer == null) {
            val shapeModel = DigitalInkRecognitionModel.builder(DigitalInkRecognitionModelIdentifier.SHAPES).build()
            val options = DigitalInkRecognizerOptions.builder(shapeModel).build()
            shapeRecognizer = DigitalInkRecognition.getClient(options)
            val isModelDownloaded = remoteModelManager.isModelDownloaded(shapeModel)

            isModelDownloaded.onSuccessTask{ it : Boolean ->
                if (!it) {
                    Log.i("HWR", "Shape model not downloaded yet, downloading...")
                    download(shapeModel).onSuccessTask{
                        Log.i("HWR", "Shape model successfully downloaded")
                        Tasks.forResult("Shape model successfully downloaded")
                    }
                    Tasks.forResult("Shape model not downloaded yet")
                } else {
                    Tasks.forResult("Shape model already downloaded")
                }
            }
        }

        if(emojiRecognizer == null) {
            val emojiModel = DigitalInkRecognitionModel.builder(DigitalInkRecognitionModelIdentifier.EMOJI).build()
            val options = DigitalInkRecognizerOptions.builder(emojiModel).build()
            emojiRecognizer = DigitalInkRecognition.getClient(options)
            val isModelDownloaded = remoteModelManager.isModelDownloaded(emojiModel)

            isModelDownloaded.onSuccessTask{ it : Boolean ->
                if (!it) {
                    Log.i("HWR", "Shape model not downloaded yet, downloading...")
                    download(emojiModel).onSuccessTask{
                        Log.i("HWR", "Shape model successfully downloaded")
                        Tasks.forResult("Shape model successfully downloaded")
                    }
                    Tasks.forResult("Shape model not downloaded yet")
                } else {
                    Tasks.forResult("Shape model already downloaded")
                }
            }
        }
    }

    //For Native HWR
    private fun deleteActiveModel(): Task<String> {
        // Deletes the active model only if it is downloaded; any failure of the check or delete is
        // logged and passed on in the returned task.
        return if (model == null) {
            Log.i("HWR", "Model not set")
            Tasks.forResult("Model not set")
        } else {
            checkIsModelDownloaded().onSuccessTask{ it : Boolean ->
                if (!it) { Tasks.forResult("Model not downloaded yet") }
                else { remoteModelManager.deleteDownloadedModel(model!!)
                    .onSuccessTask {
                        Log.i("HWR", "Model successfully deleted")
                        Tasks.forResult("Model successfully deleted")
                    }
                }
            }.addOnFailureListener { e ->
                Log.e("HWR", "Error while model deletion: $e")
            }
        }
    }
}
