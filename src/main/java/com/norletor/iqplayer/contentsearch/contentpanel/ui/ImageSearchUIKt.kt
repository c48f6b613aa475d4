package com.norletor.iqplayer.contentsearch.contentpanel.ui
