/*
 * Wraps a failure from fetching a Static Lab access token for logging.
 */
package com.norletor.iqplayer.staticlab.glue

import com.norletor.commonplayer.util.kotlin.NoticeMeException

class NoticeMeStaticLabAccountIdException(cause: Throwable) : NoticeMeException(cause)
