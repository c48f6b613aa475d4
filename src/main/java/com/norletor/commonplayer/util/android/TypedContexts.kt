/*
 * Extension shortcuts that build ActivityContext or ApplicationContext from the receiver.
 */
package com.norletor.commonplayer.util.android

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Context

fun Activity.typedActivityContext(): ActivityContext = ActivityContext(this)

/**
 * Overloads for Activity, Application and Service pick the matching ApplicationContext
 * constructor, and all of them store the receiver's applicationContext.
 */
fun Activity.typedApplicationContext(): ApplicationContext = ApplicationContext(this)
fun Application.typedApplicationContext(): ApplicationContext = ApplicationContext(this)
fun Context.typedApplicationContext(): ApplicationContext = ApplicationContext(this)
fun Service.typedApplicationContext(): ApplicationContext = ApplicationContext(this)
