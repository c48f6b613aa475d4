/*
 * Checks where ContentInserterAdapter places an inserted picture on a TestLesson whose viewport is
 * 0,0 to 800x600, and that the picture's bytes are stored with it. Each test builds a fresh
 * adapter, starts it, inserts one ImageResource, and then reads the single foreground annotation
 * from the page snapshot.
 */
package com.norletor.iqplayer.insertion.adapter

import android.app.Application
import com.norletor.iqplayer.insertion.domain.ImageResource
import com.norletor.iqplayer.insertion.glue.CwbAnnotationProvider
import com.norletor.iqplayer.lesson.domain.BytesLessonResource
import com.norletor.iqplayer.navigation.TestLesson
import com.norletor.iqplayer.util.math.SimpleRect
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** An inserted picture becomes an image record on the open page, with its bytes. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContentInserterAdapterTest {

    /**
     * The adapter's work runs in runTest's backgroundScope under an unconfined dispatcher, so
     * insertImage's effects are in the snapshot when runTest returns. The lambda's 7.0 is the
     * value the tests then find as the annotation's zIndex. start is called before insertImage.
     */
    private fun insert(lesson: TestLesson, width: Int, height: Int, picture: BytesLessonResource) =
        runTest(UnconfinedTestDispatcher()) {
            val adapter = ContentInserterAdapter(backgroundScope, lesson, lesson.openLabLessonId, CwbAnnotationProvider()) { 7.0 }
            adapter.start()
            adapter.insertImage(ImageResource(width, height, picture))
        }

    @Test
    fun pictureIsAddedAtTheViewportCentreWithItsBytes() {
        val lesson = TestLesson(SimpleRect(0.0, 0.0, 800.0, 600.0))
        val picture = BytesLessonResource("image/png", byteArrayOf(1, 2, 3))

        insert(lesson, 300, 200, picture)

        val annotation = lesson.page.snapshot.value.foreground.single()
        val transform = annotation.record.rstTransform
        // At scale 1 a 300x200 picture centred on (400, 300) has its top left at 400 − 150 = 250
        // and 300 − 100 = 200.
        assertEquals(250.0, transform.translationX, 0.0)
        assertEquals(200.0, transform.translationY, 0.0)
        assertEquals(1.0, transform.scaleX, 0.0)
        assertEquals(7.0, annotation.zIndex, 0.0)
        // The page's resources, keyed by the annotation's image id, hold the same resource that
        // was inserted.
        assertEquals(picture, lesson.page.resources[annotation.imageIds.single()])
    }

    @Test
    fun largePictureIsScaledToFitFiveHundredPixels() {
        val lesson = TestLesson(SimpleRect(0.0, 0.0, 800.0, 600.0))

        insert(lesson, 1000, 400, BytesLessonResource("image/png", byteArrayOf(1)))

        val record = lesson.page.snapshot.value.foreground.single().record
        // A width of 1000 shrinks to 500, a factor of 0.5 applied to both axes, so 400 becomes 200
        // and the aspect ratio is kept.
        assertEquals(0.5, record.rstTransform.scaleX, 0.0)
        assertEquals(0.5, record.rstTransform.scaleY, 0.0)
    }

    @Test
    fun largePictureIsCentredAtItsShrunkSize() {
        val lesson = TestLesson(SimpleRect(0.0, 0.0, 800.0, 600.0))

        insert(lesson, 1000, 400, BytesLessonResource("image/png", byteArrayOf(1)))

        // Drawn at 500x200, so its top left is 250 and 100 from the viewport centre (400, 300).
        val transform = lesson.page.snapshot.value.foreground.single().record.rstTransform
        // These are worked from the shrunk size. Using the full 1000x400 would give 400 − 500 =
        // −100 and 300 − 200 = 100.
        assertEquals(150.0, transform.translationX, 0.0)
        assertEquals(200.0, transform.translationY, 0.0)
    }
}
