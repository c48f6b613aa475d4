package com.norletor.iqplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import timber.log.Timber

const val ACTION_CLEANUP: String = "com.norletor.kappiq.ui.cleunupui.CLEANUP"

/**
 * Закрывает открытый файл при получении CLEANUP или при переходе пользователя в фон
 * (USER_BACKGROUND).
 * */
class BoardBroadcastReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    if (intent.action == ACTION_CLEANUP || intent.action == Intent.ACTION_USER_BACKGROUND) {
      // The action is non-null here because it matched one of two constants. The log keeps only
      // the text after the last dot.
      Timber.d("Received action: ${intent.action!!.substringAfterLast(".")}. Closing the file")
      App.openLessonTracker.get()?.closeLesson()
    }
  }
}
