/*
 * Detects a Retrofit HTTP 401 error on a throwable itself or on its immediate cause only.
 */
package com.norletor.commonplayer.util.exceptions

import retrofit2.HttpException

fun isHttp401(throwable: Throwable): Boolean {
    return throwable is HttpException && throwable.code() == 401
}

fun Throwable.isHttpUnauthorized(): Boolean =
        isHttp401(this) || cause?.let { isHttp401(it) } ?: false
