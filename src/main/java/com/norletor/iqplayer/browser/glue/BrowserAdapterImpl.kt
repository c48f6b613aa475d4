package com.norletor.iqplayer.browser.glue

import android.content.Intent
import android.net.Uri
import com.norletor.commonplayer.util.android.ActivityContext
import com.norletor.iqplayer.browser.domain.BrowserAdapter

/**
 * Opens the URL in the board's browser through a VIEW intent started from the activity.
 */
class BrowserAdapterImpl(private val context: ActivityContext) : BrowserAdapter {
  override fun openUrl(url: String) {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
  }
}
