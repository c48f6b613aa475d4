/*
 * Marks a TypedContext as holding an Activity, so signatures can demand one.
 */
package com.norletor.commonplayer.util.android

import android.app.Activity

class ActivityContext(activity: Activity) : TypedContext(activity)
