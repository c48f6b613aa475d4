package com.norletor.commonplayer.util.android

import android.content.Context
import android.content.ContextWrapper

/**
 * A Context whose type tells which kind of context it holds (ActivityContext or
 * ApplicationContext); calls go to the wrapped context.
 */
abstract class TypedContext(context: Context) : ContextWrapper(context)
