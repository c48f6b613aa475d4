/*
 * Opens the system document picker for PDF and notebook types and returns the choice to the
 * caller. The picked URI is written into this activity's own launching intent, which is sent back
 * as the result. The result is RESULT_OK when something was chosen and RESULT_CANCELED otherwise,
 * and the activity then finishes.
 */
package com.norletor.iqplayer.template.externalfiles

import android.app.Activity
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

/**
 * An activity that directly calls createDocumentLauncher.launch() on create
 */
class ExternalFilesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val createDocumentLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) {
            intent.data = it
            setResult(if (it != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, intent)
            finish()
        }
        // The picker is launched only on first creation. After recreation the registered callback
        // still receives the pending result, so launching again would open a second picker.
        if (savedInstanceState == null) createDocumentLauncher.launch(
            arrayOf(
                "application/pdf",
                "application/zip",
                "application/octet-stream",
                "application/x-norletor-notebook",
                "binary/octet-stream",
                "application/vnd.smart.notebook"
            )
        )
    }
}
