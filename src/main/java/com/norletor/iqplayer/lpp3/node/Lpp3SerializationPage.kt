/*
 * Converts lesson-domain page values into serialized attributes and pushes them to an
 * EchoFilterPage, and converts the page's incoming callbacks back into domain values. Each setter
 * runs one AttributeSerialization "from" conversion and forwards the result to the matching
 * EchoFilterPage setter. The listener methods wrap a caller's suspend callback so the page's raw
 * JSON or EchoFilter update is decoded first and the callback receives typed values. The page and
 * serializer come in through the constructor and are shared by every method.
 */
package com.norletor.iqplayer.lpp3.node

import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.lpp3.lesson.PageSnapshot
import com.norletor.iqplayer.lpp3.serialization.AttributeSerialization
import com.norletor.iqplayer.lpp3.serialization.ScreenShade
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.uuid.toLowerCaseString

import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

import timber.log.Timber

class Lpp3SerializationPage(
    private val echoFilterPage: EchoFilterPage,
    private val attributeSerialization: AttributeSerialization
) {

    suspend fun setCanvas(canvas: SimpleRect) {
        echoFilterPage.setCanvas(attributeSerialization.fromPageCanvas(canvas))
    }

    /**
     * A null rectangle yields null, so the serializer is told there is no shade; a non-null
     * rectangle is always paired with the same fixed second value.
     */
    private fun screenShadeFromScreenShadeRect(screenShadeRect: SimpleRect?): ScreenShade? {
        return screenShadeRect?.let { ScreenShade(it, 0xa4a4a4) }
    }

    suspend fun setScreenShade(screenShadeRect: SimpleRect?) {
        val maybeScreenShade = screenShadeFromScreenShadeRect(screenShadeRect)
        echoFilterPage.setScreenShade(
            attributeSerialization.fromScreenShade(maybeScreenShade)
        )
    }

    suspend fun setBackground(background: PageStyle) {
        echoFilterPage.setBackground(attributeSerialization.fromBackground(background))
    }

    /**
     * The annotation is stored under its id as a lowercase string, which is the same key that
     * clearAnnotation uses, so a clear removes exactly what a set wrote.
     */
    suspend fun setAnnotation(annotation: PageAnnotation) {
        echoFilterPage.setForegroundAnnotation(
            annotation.id.toLowerCaseString(),
            attributeSerialization.fromPageAnnotation(annotation)
        )
    }

    /**
     * JsonNull under the annotation's key is how an existing foreground annotation is cleared, as
     * opposed to being set to a serialized value.
     */
    suspend fun clearAnnotation(annotationId: UUID) {
        echoFilterPage.setForegroundAnnotation(annotationId.toLowerCaseString(), JsonNull)
    }

    /**
     * Applies a whole snapshot in one call: canvas, screen shade and background go through the
     * same conversions as the single setters above, and then the foreground is written.
     */
    suspend fun setPageContent(snapshot: PageSnapshot) {
        echoFilterPage.setCanvas(attributeSerialization.fromPageCanvas(snapshot.canvas))

        val maybeScreenShade: ScreenShade? = screenShadeFromScreenShadeRect(snapshot.screenShade)
        echoFilterPage.setScreenShade(
            attributeSerialization.fromScreenShade(maybeScreenShade)
        )

        echoFilterPage.setBackground(attributeSerialization.fromBackground(snapshot.style))

        echoFilterPage.setForeground(
            attributeSerialization.fromForeground(snapshot.foreground)!!
        )
    }

    /**
     * Passing null removes the page's listener instead of installing a wrapper around nothing.
     */
    fun setPageTypeListener(listener: (suspend (Boolean) -> Unit)?) {
        if (listener == null) {
            echoFilterPage.setPageTypeListener(null)
        } else {
            echoFilterPage.setPageTypeListener { pageType ->
                val pageTypeValue = try {
                    pageType?.jsonPrimitive?.intOrNull
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    Timber.e(e)
                    null
                }
                // A missing or unreadable page type counts as 0
                val isBasePage = (pageTypeValue ?: 0) == 0
                listener(isBasePage)
            }
        }
    }

    fun setRedirectListener(listener: suspend (UUID?) -> Unit) {
        echoFilterPage.setRedirectListener { redirectString ->
            val redirectId = kotlin.runCatching {
                UUID.fromString(redirectString!!.jsonPrimitive.content)
            }.getOrNull()
            listener(redirectId)
        }
    }

    fun setPageListener(listener: (suspend (Lpp3SerializationPageUpdate) -> Unit)?) {
        if (listener == null) {
            echoFilterPage.setPageListener(null)
        } else {
            echoFilterPage.setPageListener { pageUpdate ->
                val lpp3PageUpdate = when (pageUpdate) {
                    is EchoFilterCanvasChanged -> with(pageUpdate) {
                        Lpp3SerializationCanvasChanged(
                            attributeSerialization.toPageCanvas(value)!!
                        )
                    }

                    is EchoFilterScreenShadeChanged -> with(pageUpdate) {
                        Lpp3SerializationScreenShadeChanged(
                            attributeSerialization.toScreenShade(value)?.rect
                        )
                    }

                    is EchoFilterBackgroundChanged -> with(pageUpdate) {
                        Lpp3SerializationBackgroundChanged(
                            attributeSerialization.toBackground(value)!!
                        )
                    }

                    is EchoFilterAnnotationAdded -> with(pageUpdate) {
                        Lpp3SerializationAnnotationAdded(
                            attributeSerialization.toPageAnnotation(value)!!
                        )
                    }

                    is EchoFilterAnnotationChanged -> with(pageUpdate) {
                        Lpp3SerializationAnnotationChanged(
                            attributeSerialization.toPageAnnotation(value)!!
                        )
                    }

                    is EchoFilterAnnotationRemoved -> with(pageUpdate) {
                        // The removed key is parsed back into a UUID; UUID.fromString accepts the
                        // lowercase form that setAnnotation writes.
                        Lpp3SerializationAnnotationRemoved(UUID.fromString(key))
                    }

                    is EchoFilterInitialAnnotationsReady ->
                        Lpp3SerializationInitialAnnotationsReady
                }

                listener(lpp3PageUpdate)
            }
        }
    }
}
