/*
 * Checks that the whiteboard settings provider, reached through the content resolver as the
 * Settings app reaches it, reads and writes its fields in the platform's advanced settings. setUp
 * clears the two advanced keys, registers AdvancedSettingsProvider and then the provider under
 * test, and idles the main looper so whatever they queued has run before a test starts. The value
 * and set helpers address single fields through URIs built by SettingsProviderContract. After each
 * write the test reads PlatformSettings directly to see where the value was stored.
 */
package com.norletor.iqplayer.settings

import android.app.Application
import android.content.ContentValues
import android.net.Uri
import com.norletor.platformstandin.AdvancedSettingsProvider
import com.norletor.platformstandin.PlatformSettings
import com.norletor.settingsprovider.SettingsProviderContract
import com.norletor.settingsprovider.contracts.SettingsContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The board's Settings app reads and writes the whiteboard settings through this provider. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WhiteboardSettingsProviderTest {

    private val resolver = RuntimeEnvironment.getApplication().contentResolver
    /**
     * Its authority is also the one the provider is registered under in setUp, so field URIs built
     * from it reach the provider under test.
     */
    private val base = Uri.parse("content://com.norletor.notebookplayer.settings")
    private lateinit var provider: WhiteboardSettingsProvider

    @Before
    fun setUp() {
        // Both keys are set to null before each test, so the values asserted first (shared
        // whiteboard "false", library "true") are what the fields report when nothing is stored.
        PlatformSettings.put("advanced.Enable Shared Whiteboard", null)
        PlatformSettings.put("advanced.Enable library", null)
        Robolectric.setupContentProvider(AdvancedSettingsProvider::class.java, "smart.settings.advanced.AdvancedSettingsProvider")
        provider = Robolectric.setupContentProvider(WhiteboardSettingsProvider::class.java, base.authority)
        ShadowLooper.idleMainLooper()
    }

    /**
     * Reads the one "value" column of the field's first row as a string, so booleans come back as
     * "true" or "false"; the !! fails the test if the resolver returns no cursor.
     */
    private fun value(field: String) =
        resolver.query(SettingsProviderContract.fieldUri(base, null, field), arrayOf("value"), null, null, null)!!
            .use { it.moveToFirst(); it.getString(0) }

    /**
     * Returns the row count from update: 1 means the provider accepted the write of that one
     * field.
     */
    private fun set(field: String, value: Boolean) =
        resolver.update(SettingsProviderContract.fieldUri(base, null, field), ContentValues().apply { put("value", value) }, null, null)

    @Test
    fun sharedWhiteboardSettingIsStoredInTheAdvancedSettingsAndReadBack() {
        assertEquals("false", value("enableSharedWhiteboard"))

        assertEquals(1, set("enableSharedWhiteboard", true))

        // The write is stored under the advanced key, as the string "true", not in a store of the
        // provider's own.
        assertEquals("true", PlatformSettings.get("advanced.Enable Shared Whiteboard", null))
        assertEquals("true", value("enableSharedWhiteboard"))
    }

    @Test
    fun turningSavingOffDisablesTheRetentionChoice() {
        // Holds the field object itself, so the Disabled check after the update shows that the
        // flag changes on this same instance.
        val retention = provider.fields.single { it.id == "libraryEntryLifetime" }
        assertEquals("true", value("enableLibrary"))
        assertFalse(retention.hasFlag(SettingsContract.FieldFlag.Disabled))

        set("enableLibrary", false)

        assertEquals("false", PlatformSettings.get("advanced.Enable library", null))
        // Turning the library off sets Disabled on the retention field without any further query.
        assertTrue(retention.hasFlag(SettingsContract.FieldFlag.Disabled))
    }
}
