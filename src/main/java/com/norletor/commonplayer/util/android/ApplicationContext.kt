/*
 * Wraps the application context of any given Context in a TypedContext.
 */
package com.norletor.commonplayer.util.android

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Context

/**
 * Always stores applicationContext, so an Activity passed in is not kept itself.
 */
class ApplicationContext(context: Context) : TypedContext(context.applicationContext) {
    /**
     * Casting to Context sends each call to the primary constructor instead of back to itself.
     */
    constructor(activity: Activity) : this(activity as Context)
    constructor(application: Application) : this(application as Context)
    constructor(service: Service) : this(service as Context)
}
