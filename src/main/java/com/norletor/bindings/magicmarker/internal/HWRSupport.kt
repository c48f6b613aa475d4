package com.norletor.bindings.magicmarker.internal

import android.content.Context
import com.norletor.commonframework.handwritingrecognition.HWRLocale
import com.norletor.commonframework.handwritingrecognition.service.IHWRCurrentLocaleListener
import java.io.File

/** The locale handwriting is recognized in until the user picks another. */
val HWRServiceDefaultLocale: HWRLocale = HWRLocale.en_US

/** Where the recognizer's assets of the default locale are. */
fun defaultHWRAssetsFolder(context: Context): String = File(context.filesDir, "hwr").path

/** Sets the recognizer's model for the locale the handwriting service changes to. */
internal class HWRLocaleListener(private val hwr: HWR) : IHWRCurrentLocaleListener.Stub() {
    override fun onChange(locale: String) {
        hwr.setModel(locale)
    }
}

/** Loads the recognition engine's native libraries: the engine stand-in has none to load. */
object Initialization {
    @JvmStatic
    fun loadLibraries() {}
}
