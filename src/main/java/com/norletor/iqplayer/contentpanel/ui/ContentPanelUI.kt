package com.norletor.iqplayer.contentpanel.ui

private const val INSERT_MEDIA_CONTENT = "insert_media_content"
