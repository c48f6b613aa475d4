package com.norletor.iqplayer.workspace.ui

private const val JS_HOST_WIDGET_CONTEXT = "Page"
