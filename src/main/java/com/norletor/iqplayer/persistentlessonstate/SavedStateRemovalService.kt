package com.norletor.iqplayer.persistentlessonstate

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.norletor.iqplayer.App

/**
 * After start, handles onTaskRemoved event and turns off the
 * reopenOnActivityStart flag and stops self
 */
class SavedStateRemovalService : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // If the process is killed, the service is not recreated, and the reopen flag keeps its
        // value.
        return Service.START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // Only the reopen flag is reset; the path, ids and checksum stay saved.
        App.persistentLessonState.clearReopenOnActivityStart()
        stopSelf()
    }
}
