/*
 * Sets up process-wide services when the app starts and exposes them as companion properties.
 * onCreate fills them in dependency order: settings and directories first, then logging, the
 * RxJava error handler and Firebase. Next come board providers and developer error injection, then
 * SmartId, which the content-services helper and resource reader need. Some properties, such as
 * staticLabBridge and lessonProcess, read instance and smartIdProvider, so they only work after
 * onCreate has run. WebView debugging and analytics are set up only in the default process, and
 * onTerminate unregisters the storage observer that onCreate registered.
 */
package com.norletor.iqplayer

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Process
import android.provider.Settings
import android.webkit.WebView

import com.google.firebase.FirebaseApp
import com.jakewharton.threetenabp.AndroidThreeTen
import com.norletor.bindings.CwbBindings
import com.norletor.bindings.whiteboard.WhiteboardFactory
import com.norletor.commondynamiccontentlib.WidgetsManifest
import com.norletor.commonplayer.authwmbsdk.WmbErrorInjection
import com.norletor.commonplayer.boardsupport.BetaFeatures
import com.norletor.commonplayer.boardsupport.BetaFeaturesImpl
import com.norletor.commonplayer.boardsupport.BoardSettings
import com.norletor.commonplayer.boardsupport.BoardSettingsInstance
import com.norletor.commonplayer.boardsupport.DeveloperSettings
import com.norletor.commonplayer.developer.ErrorInjection
import com.norletor.commonplayer.smartid.SmartIdErrorInjection
import com.norletor.commonplayer.smartid.SmartIdInstance
import com.norletor.commonplayer.smartid.domain.SmartIdProvider
import com.norletor.commonplayer.util.android.typedApplicationContext
import com.norletor.iqplayer.lesson.domain.LessonTracker
import com.norletor.iqplayer.lesson.domain.ResourceReader
import com.norletor.iqplayer.lesson.glue.ResourceReaderImpl
import com.norletor.iqplayer.persistentlessonstate.PersistentLessonStateManager
import com.norletor.iqplayer.persistentlessonstate.PersistentLessonStateManagerImpl
import com.norletor.iqplayer.settings.PersistentLessonStateStorageSettingsObserver
import com.norletor.iqplayer.settings.StorageSettingsObserver
import com.norletor.iqplayer.settings.WhiteboardSettingsProvider
import com.norletor.iqplayer.staticlab.glue.StaticLabBridge
import com.norletor.iqplayer.staticlab.glue.StaticLabInstance
import com.norletor.iqplayer.util.contentservices.ContentServicesHelper
import com.norletor.userserviceclient.UserServiceConnection

import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins

import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference
import java.util.Properties
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope

import timber.log.Timber

class App: Application(), CoroutineScope by MainScope() {

    /**
     * These properties are set only here, mostly in onCreate. Reading a lateinit one before that
     * throws UninitializedPropertyAccessException.
     */
    companion object {

        /**
         * Static lesson configuration for current app session
         */

        lateinit var smartIdProvider: SmartIdProvider
            private set
        lateinit var resourceReader: ResourceReader
            private set
        lateinit var contentServicesHelper: ContentServicesHelper
            private set

        /**
         * Each read calls StaticLabInstance.setupBridge again with the current context and
         * smartIdProvider, instead of caching a bridge.
         */
        val staticLabBridge: StaticLabBridge
            get() {
                val context = instance.applicationContext
                val provider = smartIdProvider

                return StaticLabInstance.setupBridge(context, provider)
            }

        private val cwbBindings = CwbBindings()
        lateinit var whiteboardSettingsProvider: WhiteboardSettingsProvider
            private set

        /**
         * This holds the Application object, which lasts as long as the process.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: App
            private set

        lateinit var boardSettings: BoardSettings
            private set

        lateinit var developerSettings: DeveloperSettings
            private set

        lateinit var persistentLessonState: PersistentLessonStateManager
            private set

        /**
         * Whether the app is running on a developer's/tester's device
         *
         * Initialized in [onCreate]
         */
        lateinit var isDeveloperOrTester: () -> Boolean
            private set

        /**
         * Whether the app is running on an emulator. This is a compile-time constant
         */
        const val isRunningOnEmulator: Boolean = false

        /**
         * Beta features provider
         */
        lateinit var betaFeaturesProvider: BetaFeatures
            private set

        lateinit var workingDirectory: WorkingDirectory
            private set

        /** The process-wide lesson services, made on first use. */
        val lessonProcess: LessonProcess by lazy { LessonProcess(instance) }

        /** The open whiteboard's lesson tracker (WhiteboardActivity.setupLessonTracker), which the board's cleanup closes. */
        var openLessonTracker = WeakReference<LessonTracker>(null)

        /**
         * Package name of the app
         */
        lateinit var packageName: String
            private set
    }

    private lateinit var storageSettingsObserver: StorageSettingsObserver

    /**
     * Loads optional developer properties and applies four error-injection settings. If reading
     * the file fails, the error is logged and none of the settings are changed. A missing file
     * leaves the properties empty.
     */
    private fun initDeveloperOptions() {
        val developerProperties = Properties()
        try {
            val filename =
                "com.norletor.notebookplayer.developer.properties"
            val propertiesFile =
                File(getExternalFilesDir(null), "Android/obb/$filename")
            if (propertiesFile.exists()) {
                // use closes the stream even if load throws.
                FileInputStream(propertiesFile).use(developerProperties::load)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Don't propagate errors to terminate the application
            Timber.e(e)
            return
        }

        /*
        Apply the error injection settings to their related entitydata provider.
        Each value will only be applied if its name is present in the loaded properties, otherwise
        null is set.
         */
        try {
            // getProperty returns null for a missing key, and valueOf fails on null or an unknown
            // name. In both cases the catch sets null, so an absent or misspelled entry turns that
            // injection off. CancellationException is rethrown in every catch, so cancellation is
            // never swallowed.
            SmartIdErrorInjection.accountIdErrorInjection.set(
                try {
                    ErrorInjection.valueOf(
                        developerProperties.getProperty("smartIdAccountIdErrorInjection")
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Throwable) {
                    null
                }
            )
            SmartIdErrorInjection.accessTokenErrorInjection.set(
                try {
                    ErrorInjection.valueOf(
                        developerProperties.getProperty("smartIdAccessTokenErrorInjection")
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Throwable) {
                    null
                }
            )
            WmbErrorInjection.contentIdErrorInjection.set(
                try {
                    ErrorInjection.valueOf(
                        developerProperties.getProperty("wmbContentIdErrorInjection")
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Throwable) {
                    null
                }
            )
            WmbErrorInjection.generalErrorInjection.set(
                try {
                    ErrorInjection.valueOf(
                        developerProperties.getProperty("wmbGeneralErrorInjection")
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Throwable) {
                    null
                }
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Don't propagate errors to terminate the application
            Timber.e(e)
        }
    }

    /**
     * This looks up the system service on every access; nothing is cached.
     */
    private val activityManager get() =
        this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    /**
     * Returns the name of this application's process.
     */
    private val myProcessName: String?
        get() =
            activityManager.runningAppProcesses
                .firstOrNull { it.pid == Process.myPid() }?.processName

    /**
     * This compares against the package name, which matches the default process. A process not
     * found in runningAppProcesses gives null and so counts as not default.
     */
    private fun isDefaultProcess() = myProcessName == packageName

    override fun onCreate() {
        super.onCreate()

        // This must come first: staticLabBridge, lessonProcess and other companion users read
        // instance.
        instance = this

        boardSettings = BoardSettingsInstance.getBoardSettings(applicationContext)
        developerSettings = DeveloperSettings()
        workingDirectory = WorkingDirectory(
            File(filesDir, "work"),
            File(filesDir, "filesUpdates"),
        )
        // Inside App, plain packageName would mean Context.getPackageName, so the qualifier is
        // needed to set the companion property.
        App.packageName = this.packageName

        // Inside the lambda, the call resolves to the private method below, not to this property,
        // so it does not recurse.
        isDeveloperOrTester =
            { isDeveloperOrTester() }

        AndroidThreeTen.init(applicationContext)
        Timber.plant(Timber.DebugTree())

        // This is installed before the services that follow are created, so their RxJava errors
        // reach this handler.
        setupRxJavaErrorHandler()

        FirebaseApp.initializeApp(applicationContext)
        UserServiceConnection.initUserServiceConnection(applicationContext)
        WhiteboardFactory.setAssetManager(assets)

        BoardSettingsInstance.configurePlatformType(false)

        setupWhiteboardSettingsProvider()
        setupBetaFeaturesProvider()

        // Developer options must be set up before creating any error injection providers
        initDeveloperOptions()

        registerStorageSettingsObserver()

        // This order is required: contentServicesHelper takes smartIdProvider, and resourceReader
        // takes the helper and workingDirectory's cache.
        setupSmartId()
        setupContentServicesHelperAndResourceReader()
        setupSavedStateManager()

        // Additional initialization is only done in the app's default process.
        if(isDefaultProcess()) {
            // Remote WebView inspection is turned on only for debuggable builds.
            if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true)
            }

            // boardSettings must already be loaded, because analytics reads its sharing and
            // enterprise flags.
            setupAnalytics(
                applicationContext,
                boardSettings.isShareUsageDataEnabled(),
                boardSettings.isEnterpriseBoard()
            )
        }
    }

    /**
     * This undoes registerStorageSettingsObserver. It relies on onCreate having set
     * storageSettingsObserver.
     */
    override fun onTerminate() {
        unregisterStorageSettingsObserver()
        super.onTerminate()
    }

    private fun setupRxJavaErrorHandler() {
        // UndeliverableException is only logged. Any other throwable is logged and then rethrown
        // from the handler.
        RxJavaPlugins.setErrorHandler { throwable ->
            Timber.e(throwable, "RxJava undelivered exception")
            if (throwable is UndeliverableException) {
                // Undeliverable errors are only logged, not propagated.
            } else {
                // Other errors are rethrown.
                throw throwable
            }
        }
    }

    private fun setupWhiteboardSettingsProvider() {
        whiteboardSettingsProvider = WhiteboardSettingsProvider()
    }

    private fun setupBetaFeaturesProvider() {
        betaFeaturesProvider = BetaFeaturesImpl(this)
    }

    private fun setupSmartId() {
        SmartIdInstance.configurePlatformType(false)

        smartIdProvider = SmartIdInstance.setupSmartId(typedApplicationContext())
    }

    /**
     * One WidgetsManifest instance is shared by the helper and the reader. Both use GlobalScope,
     * so their work is not cancelled with App's MainScope.
     */
    private fun setupContentServicesHelperAndResourceReader() {
        // Content services bridge.
        val warmWidgetsManifest = WidgetsManifest(applicationContext, GlobalScope)
        contentServicesHelper = ContentServicesHelper(
            GlobalScope,
            smartIdProvider,
            warmWidgetsManifest,
        )

        resourceReader = ResourceReaderImpl(
            contentServicesHelper = contentServicesHelper,
            widgetsManifest = warmWidgetsManifest,
            csResourceCache = workingDirectory.csResourceCache,
        )
    }

    private fun setupSavedStateManager() {
        // Lesson state is kept in a private preferences file named PersistentLessonState.
        val sharedPreferences = getSharedPreferences("PersistentLessonState", MODE_PRIVATE)
        persistentLessonState = PersistentLessonStateManagerImpl(sharedPreferences)
    }

    /**
     * Returns true if the development-settings or ADB flag is above 0, where a missing setting
     * reads as 0, or if the board's subdomain is anything other than "prod".
     */
    private fun isDeveloperOrTester(): Boolean {
        return Settings.Secure.getInt(
            contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0
        ) > 0 || Settings.Secure.getInt(
            contentResolver, Settings.Global.ADB_ENABLED, 0
        ) > 0 || boardSettings.resolvedSubdomain != "prod"
    }

    /**
     * The observer is kept in a field so that onTerminate can unregister this same instance.
     */
    private fun registerStorageSettingsObserver() {
        storageSettingsObserver = PersistentLessonStateStorageSettingsObserver()
        storageSettingsObserver.register(typedApplicationContext())
    }

    private fun unregisterStorageSettingsObserver() {
        storageSettingsObserver.unregister(typedApplicationContext())
    }
}
