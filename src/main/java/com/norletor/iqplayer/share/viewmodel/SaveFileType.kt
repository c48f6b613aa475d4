/*
 * Lists the kinds of file that a save can produce.
 */
package com.norletor.iqplayer.share.viewmodel

enum class SaveFileType { NOTEBOOK, PDF }
