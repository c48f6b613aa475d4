/*
 * The three display states of the file-closing notification banner.
 */
package com.norletor.iqplayer.fileclosing

enum class FileClosingNotificationState {
    INFO_VISIBLE, WARNING_VISIBLE, GONE
}
