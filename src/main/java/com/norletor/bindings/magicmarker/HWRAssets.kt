/*
 * Exposes a handwriting recognition service's text model assets as suspending calls to install,
 * uninstall and list them. Each public method first waits for the service from HWRServiceClient.
 * It then makes one callback-based call and suspends until the callback either resumes the
 * coroutine or throws. Only the Context used to reach the client is kept between calls.
 */
package com.norletor.bindings.magicmarker

import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import com.norletor.bindings.magicmarker.internal.HWRServiceClient
import com.norletor.commonframework.handwritingrecognition.HWRLocale
import com.norletor.commonframework.handwritingrecognition.LocaleStatus
import com.norletor.commonframework.handwritingrecognition.service.IHWRBundleResult
import com.norletor.commonframework.handwritingrecognition.service.IHWRResult
import com.norletor.commonframework.handwritingrecognition.service.IHWRService
import kotlinx.coroutines.flow.first
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class HWRAssets(private val context: Context) {

    private suspend fun getService(): IHWRService {
        try {
            // Suspends until the hwrService flow emits a non-null value, so the !! never sees
            // null. If the flow completes without one, first throws, which the catch below turns
            // into the generic exception.
            return HWRServiceClient.getInstance(context)
                .hwrService
                .first { it != null }!!
        } catch (e: Exception) {
            // The original cause is only logged, so callers see only the message "Service
            // disconnected".
            Log.e("HWRAssets", "Service disconnected", e)
            throw Exception("Service disconnected")
        }
    }

    /**
     * Install the [HWRLocale] model to the service asset manager.
     *
     * @param locale the [HWRLocale] to install.
     * @throws Exception if service disconnect.
     */
    @Throws(RemoteException::class)
    suspend fun installTextAssets(locale: HWRLocale) {
        val service = getService()
        // The Bundle from onResult is awaited but not used, so the method returns once
        // installation reports success. onFail turns the service's error text into a thrown
        // Exception.
        suspendCoroutine<Bundle> { cont ->
            service.installTextAssets(locale.name, object : IHWRBundleResult.Stub() {
                override fun onResult(result: Bundle) {
                    cont.resume(result)
                }

                override fun onFail(error: String) {
                    cont.resumeWithException(Exception(error))
                }
            })
        }
    }

    @Throws(RemoteException::class)
    suspend fun uninstallTextAssets(locale: HWRLocale) {
        val service = getService()
        // onSuccess carries no value, so the continuation resumes with null.
        suspendCoroutine<Any?> { cont ->
            service.uninstallTextAssets(locale.name, object : IHWRResult.Stub() {
                override fun onSuccess() {
                    cont.resume(null)
                }

                override fun onFail(error: String) {
                    cont.resumeWithException(Exception(error))
                }
            })
        }
    }

    /**
     * List the installed assets from the service assets manager.
     *
     * @return The list of [LocaleStatus] of each asset file.
     * @throws Exception if service disconnected.
     */
    @Throws(RemoteException::class)
    suspend fun listTextAssets(): List<LocaleStatus> {
        val service = getService()
        val assetsBundle = suspendCoroutine<Bundle> { cont ->
            service.listTextAssets(object : IHWRBundleResult.Stub() {
                override fun onResult(result: Bundle) {
                    cont.resume(result)
                }

                override fun onFail(error: String) {
                    cont.resumeWithException(Exception(error))
                }
            })
        }

        // The result is null if the bundle has no "assets" entry or it is not a parcelable list,
        // and that case throws instead of returning an empty list.
        val list = assetsBundle.getParcelableArrayList<LocaleStatus>("assets")
        return list ?: throw Exception("Unable to list text assets. Missing bundle key")
    }
}
