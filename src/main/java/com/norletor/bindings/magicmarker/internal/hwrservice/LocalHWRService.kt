/*
 * Serves the handwriting-recognition service binder interface in-process, and every request
 * answers through a result callback instead of a return value. The current locale and its
 * listeners are kept in HWRServiceSettings. Installing, uninstalling and the map of installed
 * locales belong to HWRAssetsInstaller, which gets the same scope and settings instance. Only
 * installTextAssets defers its reply to a coroutine on the main dispatcher. The other callback
 * methods reply before they return.
 */
package com.norletor.bindings.magicmarker.internal.hwrservice

import android.content.Context
import androidx.core.os.bundleOf
import com.norletor.bindings.magicmarker.internal.HWRServiceDefaultLocale
import com.norletor.bindings.magicmarker.internal.hwrservice.utils.dirLength
import com.norletor.commonframework.handwritingrecognition.HWRLocale
import com.norletor.commonframework.handwritingrecognition.InstallationStatus
import com.norletor.commonframework.handwritingrecognition.LocaleStatus
import com.norletor.commonframework.handwritingrecognition.service.IHWRBundleResult
import com.norletor.commonframework.handwritingrecognition.service.IHWRCurrentLocaleListener
import com.norletor.commonframework.handwritingrecognition.service.IHWRInstallListener
import com.norletor.commonframework.handwritingrecognition.service.IHWRListenerHandler
import com.norletor.commonframework.handwritingrecognition.service.IHWRResult
import com.norletor.commonframework.handwritingrecognition.service.IHWRService
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class LocalHWRService(context: Context,
                               private val scope: CoroutineScope,
                               private val baseFolder: File
) : IHWRService.Stub() {
	private val settings = HWRServiceSettings(context, scope)

	private val textAssetsInstaller = HWRAssetsInstaller(context, scope, baseFolder, settings)

	private val assetsDir = File(baseFolder, "recognition_assets_text")
	private val confsDir  = File(assetsDir, "conf")
	private val resourcesDir = File(assetsDir, "resources")

	override fun getCurrentLocale(resultListener: IHWRBundleResult) {
		resultListener.onResult(
			bundleOf(
				"locale" to settings.currentLocale
			)
		)
	}

	override fun setCurrentLocale(locale: String, resultListener: IHWRResult) {
		// The default locale can always be selected. Any other locale needs an entry in the
		// installer's installed map; otherwise the setting stays unchanged and the caller gets
		// onFail.
		if (locale != HWRServiceDefaultLocale.name && textAssetsInstaller.installedAssets[locale] == null) {
			resultListener.onFail("Locale assets not installed")
			return
		}
		settings.currentLocale = locale

		resultListener.onSuccess()
	}

	override fun getLocalTextDataPath(locale: String, resultListener: IHWRBundleResult) {
		val assetPath = textAssetsInstaller.installedPathAsset(locale)

		// A null path means the installer has nothing recorded for this locale.
		if (assetPath == null) {
			resultListener.onFail("Text asset not installed: $locale")
			return
		}

		resultListener.onResult(bundleOf("path" to assetPath))
	}

	override fun installTextAssets(locale: String, resultListener: IHWRBundleResult) {
		// This returns at once; the install suspends in the shared scope and reports success or
		// failure to the listener later.
		scope.launch(Dispatchers.Main) {
			try {
				val assetPath = textAssetsInstaller.install(locale)

				// relativePath drops the base folder prefix, so base /a and asset /a/b/en give
				// /b/en, which keeps the leading slash.
				resultListener.onResult(bundleOf(
					"relativePath" to assetPath.absolutePath.removePrefix(baseFolder.absolutePath),
					"path" to assetPath
				))
			} catch (e: Exception) {
				// The message may be null, and it is passed on as it is.
				resultListener.onFail(e.message)
			}
		}
	}

	override fun uninstallTextAssets(locale: String, resultListener: IHWRResult) {
		try {
			textAssetsInstaller.uninstall(locale)

			resultListener.onSuccess()
		} catch (e: Exception) {
			resultListener.onFail(e.message)
		}
	}

	override fun listTextAssets(resultListener: IHWRBundleResult) {
		try {
			val installedAssets = textAssetsInstaller.installedAssets

			val currentLocale = settings.currentLocale

			val status = textAssetsInstaller.lastInstallLocaleStatus.value

			val assets = HWRLocale.entries.map { hwrLocale ->
				val localePath = installedAssets[hwrLocale.name]

				// An installed path takes priority. The last reported install status applies only
				// to the locale it names, and every other locale counts as uninstalled.
				val installation = when {
					localePath != null -> InstallationStatus.INSTALLED
					status != null && hwrLocale.name == status.locale -> status.installationStatus
					else -> InstallationStatus.UNINSTALLED
				}

				// Size is the conf file plus the resources directory; File.length() gives 0 for a
				// missing conf file.
				val conf = File(confsDir, "${hwrLocale.name}.conf")
				val resource = File(resourcesDir, hwrLocale.name)

				LocaleStatus(
					hwrLocale.name,
					localePath,
					conf.length() + resource.dirLength(),
					hwrLocale.name == currentLocale,
					installation
				)
			}

			resultListener.onResult(bundleOf(
				"assets" to assets
			))
		} catch (e: Exception) {
			resultListener.onFail(e.message)
		}
	}

	override fun addInstallListener(listener: IHWRInstallListener): IHWRListenerHandler {
		return textAssetsInstaller.addInstallListener(listener)
	}

	override fun addCurrentLocaleListener(listener: IHWRCurrentLocaleListener): IHWRListenerHandler {
		return settings.addCurrentLocaleListener(listener)
	}
}
