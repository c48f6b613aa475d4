/*
 * Formats the current time according to the device's 12/24-hour clock setting, for use in new
 * notebook file names.
 */
package com.norletor.iqplayer.notebook.adapter.internal.creation

import android.content.Context
import android.provider.Settings
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Utility class to facilitate formatting and retrieval of date time information.
 */
class DateProviderImpl(private val context: Context) : DateProvider {

    /**
     * SimpleDateFormat is not thread-safe, so each use locks on the shared formatter it calls;
     * both patterns use hyphens, so the text has no slash or colon.
     */
    companion object {
        private val DATE_FORMAT_12 = SimpleDateFormat("MM-dd-yy hh-mm-ss a", Locale.ENGLISH)
        private val DATE_FORMAT_24 = SimpleDateFormat("MM-dd-yy HH-mm-ss", Locale.ENGLISH)
    }

    /**
     * Only a stored value of 24 selects TWENTY_FOUR; an unset setting defaults to 12, so it and
     * any other value give TWELVE.
     */
    override val timeFormat: TimeFormat
        get() = if (24 == Settings.System.getInt(context.contentResolver, Settings.System.TIME_12_24, 12))
            TimeFormat.TWENTY_FOUR
        else TimeFormat.TWELVE

    /**
     * Milliseconds since the epoch, read at the moment of each access.
     */
    override val current: Long
        get() = Date().time

    override fun currentDateTime(): String =
        if (this.timeFormat == TimeFormat.TWELVE)
            currentDateTimeFormat12Hour()
        else
            currentDateTimeFormat24Hour()

    private fun currentDateTimeFormat12Hour(): String {
        return synchronized(DATE_FORMAT_12) { DATE_FORMAT_12.format(Date()) }
    }

    private fun currentDateTimeFormat24Hour(): String {
        return synchronized(DATE_FORMAT_24) { DATE_FORMAT_24.format(Date()) }
    }

}
