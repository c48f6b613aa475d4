package com.norletor.iqplayer

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.norletor.commondynamiccontentservice.WidgetsServiceStandIn
import com.norletor.commonplayer.authwmbsdk.WmbInstance
import com.norletor.commonplayer.network.NetworkStatus
import com.norletor.commonplayer.util.android.typedApplicationContext
import com.norletor.csserver.ContentServicesServer
import com.norletor.platformstandin.RegionProvider
import com.norletor.smartid.standin.BoardSignInStandIn
import com.norletor.smartsystemui.SmartSystemUIService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** What Android and the board do for the app in the job tests, which Robolectric does not. */
object BoardHost {
    /** Starts the command bar's service for each intent the app started for it, as Android would. */
    fun startCommandBar(app: Application) {
        generateSequence { shadowOf(app).nextStartedService }.filter { it.component?.className == SmartSystemUIService::class.java.name }
            .forEach { Robolectric.buildService(SmartSystemUIService::class.java, it).create().startCommand(0, 1) }
    }

    /**
     * The classroom jobs' host: the manifest's WorkManager initializer, the region service, the board's sign-in service
     * (a teacher), the content services replacement and the network, with no class session joined yet.
     */
    fun startSignedIn(app: Application) {
        androidx.startup.AppInitializer.getInstance(app).initializeComponent(androidx.work.WorkManagerInitializer::class.java)
        Robolectric.setupContentProvider(RegionProvider::class.java, "com.norletor.smartregion.data.RegionProvider")
        BoardSignInStandIn.register(app, "teacher")
        // a new process: no class session joined (it outlives each test's application)
        WmbInstance::class.java.getDeclaredField("wmbTracker").apply { isAccessible = true }.set(null, null)
        ContentServicesServer.start()
        // App.onCreate signed in before the service was there: its sign-in steps run again
        listOf("setupSmartId", "setupContentServicesHelperAndResourceReader").forEach {
            App::class.java.getDeclaredMethod(it).apply { isAccessible = true }.invoke(app)
        }
        connectNetwork(app)
    }

    /** The board's widgets service (another board app) bound for the app's widgets library, as Android would bind it. */
    fun bindWidgetsService(app: Application) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.norletor.commondynamiccontentservice.BIND").setPackage("com.norletor.commondynamiccontentservice"),
            ComponentName("com.norletor.commondynamiccontentservice", "CommonDynamicContentStandInService"),
            WidgetsServiceStandIn.get(app)
        )
    }

    /**
     * A new process's network watch (it outlives each test's application), told of the active network: Android tells
     * a new network callback of the networks already there; Robolectric does not.
     */
    fun connectNetwork(app: Application) {
        NetworkStatus::class.java.getDeclaredField("isConnected").apply { isAccessible = true }.set(null, null)
        NetworkStatus.isNetworkConnected(app.typedApplicationContext())
        shadowOf(Looper.getMainLooper()).idle()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
    }
}
