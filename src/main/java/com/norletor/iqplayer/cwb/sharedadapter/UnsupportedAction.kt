package com.norletor.iqplayer.cwb.sharedadapter

// action that does nothing
object UnsupportedAction
