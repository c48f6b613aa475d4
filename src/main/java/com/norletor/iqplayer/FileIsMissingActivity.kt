/*
 * Shows a full-screen notice that a lesson file could not be found, naming the file when the
 * launching intent's data carries a path. The Finish button closes the screen. The button that
 * opens the system file browser is wired up and made visible only when the board settings report
 * IQ Pro enabled. Callers launch it through start, which allows launching from a non-Activity
 * context.
 */
package com.norletor.iqplayer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.norletor.commonplayer.boardsupport.BoardSettingsInstance
import com.norletor.iqplayer.databinding.FileIsMissingActivityBinding
import com.norletor.iqplayer.util.io.truncateLongFileName

class FileIsMissingActivity : AppCompatActivity() {
    private lateinit var fileIsMissingActivityBinding: FileIsMissingActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fileIsMissingActivityBinding = FileIsMissingActivityBinding.inflate(layoutInflater)
        setContentView(fileIsMissingActivityBinding.root)
        showFileNotFoundError()
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, not only on finish, so the saved lesson state is dropped as soon as
        // this screen loses focus, even if the user comes back to it.
        App.persistentLessonState.clear()
    }

    private fun showFileNotFoundError() {
        // For a data URI parsed from "/sdcard/lessons/a.iwb" the last segment is "a.iwb"; with no
        // data, fileName is empty and the layout's own message text stays unchanged.
        val fileName = intent.data?.lastPathSegment ?: ""
        if (fileName.isNotEmpty()) {
            fileIsMissingActivityBinding.fileNotFoundWarningNotificationMessage.text = resources.getString(
                R.string.workspace_lesson_file_is_missing_error_message, fileName.truncateLongFileName(applicationContext)
            )
        }
        fileIsMissingActivityBinding.fileNotFoundWarningNotificationActionFinish.setOnClickListener {
            finish()
        }
        // When IQ Pro is off, the library button keeps whatever visibility the layout gives it and
        // gets no click listener.
        if (BoardSettingsInstance.getBoardSettings(applicationContext).isIqProEnabled()) {
            fileIsMissingActivityBinding.fileNotFoundWarningNotificationActionOpenLibrary.setOnClickListener {
                openDefaultFileBrowser()
            }

            fileIsMissingActivityBinding.fileNotFoundWarningNotificationActionOpenLibrary.visibility = View.VISIBLE
        }
    }

    private fun openDefaultFileBrowser() {
        // Launches the system documents UI app; if that package has no launch intent, the tap does
        // nothing.
        val intent = packageManager.getLaunchIntentForPackage("com.android.documentsui")
        if (intent != null) {
            startActivity(intent)
        }
    }

    companion object {
        fun start(context: Context, missingFilePath: String? = null) {
            Intent(context, FileIsMissingActivity::class.java).apply {
                // A null path leaves data null, so the screen shows its generic message.
                data = missingFilePath?.let { Uri.parse(it) }
                // Needed for startActivity to work from a non-Activity context such as the
                // application context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }.let {
                context.startActivity(it)
            }
        }
    }
}
