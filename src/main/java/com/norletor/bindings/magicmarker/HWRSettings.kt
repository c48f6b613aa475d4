/*
 * Wraps a callback-based handwriting recognition service in suspend functions that read, select,
 * list and remove recognition locales, plus a feature-flag check for native recognition. Each
 * suspend method bridges one or two service calls with suspendCoroutine. It resumes with the
 * result callback's value and resumes with an exception on onFail or when the call itself throws.
 * Selecting any locale other than HWRServiceDefaultLocale chains an asset install before
 * selection, and uninstalling that default locale does nothing.
 */
package com.norletor.bindings.magicmarker

import android.content.Context
import android.os.Bundle
import com.norletor.bindings.iQVersion
import com.norletor.bindings.magicmarker.internal.HWRServiceDefaultLocale
import com.norletor.commonframework.handwritingrecognition.HWRLocale
import com.norletor.commonframework.handwritingrecognition.LocaleStatus
import com.norletor.commonframework.handwritingrecognition.service.IHWRBundleResult
import com.norletor.commonframework.handwritingrecognition.service.IHWRResult
import com.norletor.commonframework.handwritingrecognition.service.IHWRService
import com.norletor.iq.featureflags.FeatureFlagsManager
import kotlinx.coroutines.CoroutineScope
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class HWRSettings internal constructor(
    private val context: Context,
    private val scope: CoroutineScope,
    private val baseDir: File,
    internal val hwrService: IHWRService
) {

    /**
     * Returns false when isiQ3 reports true. Otherwise it blocks on the "whiteboard_mlkit_hwr"
     * flag lookup, and any exception from creating the manager, the get() or the Boolean cast also
     * yields false.
     */
    fun shouldUseNativeHWR(): Boolean {
        if (iQVersion.isiQ3())
            return false

        return try {
            FeatureFlagsManager(context).isFeatureEnabled("whiteboard_mlkit_hwr").get() as Boolean
        } catch (e: Exception) {
            false
        }
    }

    suspend fun getCurrentLocale(): HWRLocale {
        // The catch below turns an exception thrown by the service call itself into a failure of
        // this suspension, the same as an onFail callback.
        val assetsBundle = suspendCoroutine<Bundle> { continuation ->
            try {
                hwrService.getCurrentLocale(object : IHWRBundleResult.Stub() {
                    override fun onResult(result: Bundle) {
                        continuation.resume(result)
                    }

                    override fun onFail(error: String) {
                        continuation.resumeWithException(Exception(error))
                    }
                })
            } catch (e: Exception) {
                continuation.resumeWithException(e)
            }
        }

        // A bundle without a "locale" string fails here instead of returning a default.
        val assetsBundleValue = assetsBundle.getString("locale") ?: throw Exception("Unable to list text assets. Missing bundle key")

        // The stored string must equal an HWRLocale constant name exactly, or valueOf throws
        // IllegalArgumentException.
        return HWRLocale.valueOf(assetsBundleValue)
    }

    /**
     * Completes only after the service confirms selection; every failure along the way surfaces as
     * an exception from this call.
     */
    suspend fun setCurrentLocale(locale: HWRLocale) {
        suspendCoroutine<Unit> { continuation ->
            try {
                // The default locale is selected directly, with no asset install.
                if (locale == HWRServiceDefaultLocale) {
                    hwrService.setCurrentLocale(locale.name, object : IHWRResult.Stub() {
                        override fun onSuccess() {
                            continuation.resume(Unit)
                        }

                        override fun onFail(error: String) {
                            continuation.resumeWithException(Exception(error))
                        }

                    })
                } else {
                    // Assets have to be installed before the locale can be selected
                    hwrService.installTextAssets(locale.name, object : IHWRBundleResult.Stub() {
                        override fun onResult(bundle: Bundle?) {
                            // A null bundle counts as a failed install, so selection is never
                            // attempted for that locale.
                            if (bundle == null) {
                                continuation.resumeWithException(Exception("Failed to install assets for locale ${locale.name}"))
                            } else try {
                                hwrService.setCurrentLocale(locale.name, object : IHWRResult.Stub() {
                                    override fun onSuccess() {
                                        continuation.resume(Unit)
                                    }

                                    override fun onFail(error: String) {
                                        continuation.resumeWithException(Exception(error))
                                    }

                                })
                            } catch (e: Exception) {
                                continuation.resumeWithException(e)
                            }
                        }

                        override fun onFail(errorStr: String?) {
                            // errorStr may be null, which gives an exception with a null message.
                            continuation.resumeWithException(Exception(errorStr))
                        }

                    })
                }
            } catch (e: Exception) {
                continuation.resumeWithException(e)
            }
        }
    }

    /**
     * Returns the service's "assets" list as LocaleStatus entries and throws when that key is
     * missing or not a parcelable list.
     */
    suspend fun getInstalledLocales(): List<LocaleStatus> {
        val assetsBundle = suspendCoroutine<Bundle> { continuation ->
            try {
                hwrService.listTextAssets(object : IHWRBundleResult.Stub() {
                    override fun onResult(result: Bundle) {
                        continuation.resume(result)
                    }

                    override fun onFail(error: String) {
                        continuation.resumeWithException(Exception(error))
                    }
                })
            } catch (e: Exception) {
                continuation.resumeWithException(e)
            }
        }

        return assetsBundle.getParcelableArrayList<LocaleStatus>("assets") ?: throw Exception("Unable to list text assets")
    }

    suspend fun uninstallLocaleResources(locale: HWRLocale) {

        // The service's default locale has no removable assets
        if (locale == HWRServiceDefaultLocale)
            return

        // Suspends until the service reports the uninstall result. A thrown call fails the
        // coroutine the same way onFail does.
        suspendCoroutine<Unit> { continuation ->
            try {
                hwrService.uninstallTextAssets(locale.name, object : IHWRResult.Stub() {
                    override fun onSuccess() {
                        continuation.resume(Unit)
                    }

                    override fun onFail(error: String) {
                        continuation.resumeWithException(Exception(error))
                    }

                })
            } catch (e: Exception) {
                continuation.resumeWithException(e)
            }
        }
    }
}
