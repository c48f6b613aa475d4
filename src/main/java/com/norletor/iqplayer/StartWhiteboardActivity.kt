/*
 * Builds and launches intents for WhiteboardActivity in three ways: a local path as a file URI, a
 * realtime session id as an extra, or the create-new action. Each one goes through createIntent,
 * so all three share the same flags and the split-screen extra.
 */
package com.norletor.iqplayer

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

/**
 * Intent helpers used for starting [WhiteboardActivity].
 */
const val SESSION_ID_KEY = "sessionId"
const val INTENT_ACTION_CREATE_LOCAL_FILE = "INTENT_ACTION_CREATE_LOCAL_FILE"

fun startWhiteboardActivityWithLocalFile(context: Context, path: String) {
  val intent = createIntent(context)
  intent.data = Uri.fromFile(File(path))
  context.startActivity(intent)
}

fun startWhiteboardActivityWithRealtimeSession(context: Context, sessionId: String) {
  val intent = createIntent(context)
  intent.putExtra(SESSION_ID_KEY, sessionId)
  context.startActivity(intent)
}

fun startWhiteboardActivityWithNewLocalFile(context: Context) {
  val intent = createIntent(context)
  intent.action = INTENT_ACTION_CREATE_LOCAL_FILE
  context.startActivity(intent)
}

private fun createIntent(context: Context): Intent {
  return Intent(context, WhiteboardActivity::class.java).apply {
    // NEW_TASK allows a non-activity context to start it; SINGLE_TOP with CLEAR_TOP reuses an
    // existing instance, which then gets the intent through onNewIntent instead of a new create.
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    putExtra("EXTRA_ALLOW_CREATE_OR_OPEN_WB_IN_SPLIT_SCREEN", true)
  }
}
