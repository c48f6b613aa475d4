/*
 * Robolectric tests of page and annotation record handles: values read back after setting,
 * independent clones, V1 and V2 version rules, and point decimals in text records.
 */
package com.norletor.bindings.cwbdocument

import com.norletor.bindings.smartgraphictypes.RectD
import com.norletor.bindings.smartgraphictypes.SizeD
import com.norletor.bindings.standin.AnnotationData
import com.norletor.bindings.standin.Handles
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CwbRecordsTest {

    @Test
    fun pageRecordReadsBackWhatWasSetAndItsCloneStaysApart() {
        val page = createPageRecordHandle(RecordVersion.V2)
        val id = UUID.randomUUID()
        page.id = id
        page.title = "Fractions"
        page.size = SizeD(1024.0, 768.0)
        // In Kotlin 0xFF336699 is a Long literal, so toInt keeps its 32 bits as a negative Int,
        // the same conversion the assertion below uses.
        page.background = SolidBrush(0xFF336699.toInt())

        val copy = page.clone()
        page.title = "Changed"

        assertEquals(id, copy.id)
        assertEquals("Fractions", copy.title)
        assertEquals(SizeD(1024.0, 768.0), copy.size)
        assertEquals(0xFF336699.toInt(), (copy.background as SolidBrush).color)
        assertEquals("Changed", page.title)
    }

    @Test
    fun annotationRecordFromTheFactoryReadsBackWhatWasSet() {
        val record = CwbAnnotationRecordFactory().createRectangleAnnotationRecord(
            RecordVersion.V2, RectangleParameters(SizeD(100.0, 50.0), Pen(0xFF000000.toInt(), 2f))
        )
        record.translate(10.0, 20.0)
        record.lockState = LockState().lockBasic()
        record.setProperty("unsupported", "TRUE")

        // A 100 by 50 rectangle moved by (10, 20) has left 10, top 20, right 10 + 100 = 110 and
        // bottom 20 + 50 = 70.
        assertEquals(RectD(10.0, 20.0, 110.0, 70.0), record.bounds)
        assertTrue(record.lockState.isDeleteLocked)
        assertTrue(record.isNotSupported)
        assertEquals(RectD(10.0, 20.0, 110.0, 70.0), record.clone().bounds)
    }

    @Test
    fun versionRulesOfTheRecordHandles() {
        val v1 = CwbAnnotationRecordFactory().createImageAnnotationRecord(
            RecordVersion.V1, ImageParameters(UUID.randomUUID(), SizeD(10.0, 10.0))
        )
        // A V1 handle throws on bounds and zIndexLong instead of returning a value, and the
        // factory refuses a V1 protractor outright.
        assertThrows(UnsupportedOperationException::class.java) { v1.bounds }
        assertThrows(UnsupportedOperationException::class.java) { v1.zIndexLong }
        assertThrows(UnsupportedOperationException::class.java) {
            CwbAnnotationRecordFactory().createProtractorAnnotationRecord(RecordVersion.V1)
        }
        val released = createPageRecordHandle(RecordVersion.V2).apply { release() }
        // Once released, the handle must not be read; reading its title throws
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { released.title }
        assertFalse(v1.isNotSupported)
    }

    @Test
    fun textRecordWritesPointDecimalsOnACommaLocale() {
        val saved = Locale.getDefault()
        // The German locale writes decimals with a comma, so the asserts below catch any number
        // formatting that follows the default locale.
        Locale.setDefault(Locale.GERMANY)
        try {
            val record = CwbAnnotationRecordFactory().createTextAnnotationRecord(
                RecordVersion.V2,
                TextParameters(SizeD(100.0, 20.0), null, SizeD(100.0, 20.0), "Hallo", 0xFF0000, "Arial", 20.0, "normal")
            )
            val text = Handles.get<AnnotationData>(record.handle).text!!

            // The rotation centre 50.000, 10.000 is half of the 100 by 20 size; each assert prints
            // the whole text when it fails.
            assertTrue(text, text.contains("rotate(0.000,50.000,10.000)"))
            assertTrue(text, text.contains(" font-size=\"20.00\" "))
            assertTrue(text, text.contains(" y=\"18.00\" "))
        } finally {
            Locale.setDefault(saved)
        }
    }
}
