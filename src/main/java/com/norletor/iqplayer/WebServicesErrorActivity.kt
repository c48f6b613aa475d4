/*
 * Error screen for web service failures. start puts a boolean extra and launches with NEW_TASK.
 * onCreate inflates the binding, then showError reads that extra to pick the discontinued or the
 * temporary-error message. The action button only finishes the screen.
 */
package com.norletor.iqplayer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norletor.iqplayer.databinding.WebServicesErrorActivityBinding

class WebServicesErrorActivity : AppCompatActivity() {

  companion object {

    fun start(context: Context, isFirebaseDiscontinued: Boolean) {
      val intent = Intent(context, WebServicesErrorActivity::class.java)
      intent.putExtra(IS_FIREBASE_DISCONTINUED, isFirebaseDiscontinued)
      // Assigning replaces any other flags; NEW_TASK lets callers pass a non-activity context.
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      context.startActivity(intent)
    }

  }

  private lateinit var binding: WebServicesErrorActivityBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = WebServicesErrorActivityBinding.inflate(layoutInflater)
    setContentView(binding.root)
    showError()
  }

  private fun showError() {
    // A missing extra defaults to false, so an intent not built by start shows the temporary-error
    // text.
    val isFirebaseDiscontinued = intent.getBooleanExtra(IS_FIREBASE_DISCONTINUED, false)
    binding.webServicesErrorNotificationMessage.text = if (isFirebaseDiscontinued) {
      getString(R.string.workspace_web_services_error_firebase_discontinued)
    } else {
      getString(R.string.workspace_web_services_error_temporary_error)
    }
    binding.webServicesErrorNotificationActionFinish.setOnClickListener { finish() }
  }

}

/**
 * File-private key that start and showError both use, so the flag arrives.
 */
private const val IS_FIREBASE_DISCONTINUED = "is_firebase_discontinued"
