/*
 * Screen shown when the app is opened with an unsupported source. On create it inflates the
 * binding and checks board settings. When isIqProEnabled() is true, it fills and shows the warning
 * view, whose button closes this screen and opens the document browser. Otherwise the activity
 * finishes at once without showing anything. Back also only finishes it.
 */
package com.norletor.iqplayer

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.norletor.commonplayer.boardsupport.BoardSettingsInstance
import com.norletor.iqplayer.databinding.UnsupportedSourceActivityBinding

/**
 * Error screen with information that
 * application was tried to open with another application with unsupported document formats.
 */
class UnsupportedSourceActivity : AppCompatActivity() {

  /**
   * Assigned in onCreate before showOpenedFromUnsupportedAppError reads it, and that method
   * depends on this order.
   */
  private lateinit var unsupportedSourceActivityBinding: UnsupportedSourceActivityBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    unsupportedSourceActivityBinding = UnsupportedSourceActivityBinding.inflate(layoutInflater)
    setContentView(unsupportedSourceActivityBinding.root)
    showOpenedFromUnsupportedAppError()
  }

  private fun showOpenedFromUnsupportedAppError() {
    val context = applicationContext
    if (BoardSettingsInstance.getBoardSettings(context).isIqProEnabled()) {
      unsupportedSourceActivityBinding.unsupportedSourceError.commonWarningNotificationMessage.setText(R.string.unsupported_application_error_message)
      unsupportedSourceActivityBinding.unsupportedSourceError.commonWarningNotificationOk.setText(R.string.action_button_open_file_browser_application)
      unsupportedSourceActivityBinding.unsupportedSourceError.commonWarningNotificationOk.setOnClickListener {
        // finish() only schedules closing, so the browser launch below still runs from this
        // activity.
        finish()
        openDefaultFileBrowser()
      }
      unsupportedSourceActivityBinding.unsupportedSourceError.root.visibility = View.VISIBLE
    } else {
      finish()
    }
  }

  private fun openDefaultFileBrowser() {
    // Opens the system document browser if it can be launched
    packageManager.getLaunchIntentForPackage("com.android.documentsui")?.apply {
      startActivity(this)
    }
  }

  override fun onBackPressed() {
    finish()
  }
}
