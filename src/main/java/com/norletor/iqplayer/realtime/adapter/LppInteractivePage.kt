package com.norletor.iqplayer.realtime.adapter
