/*
 * Formats an OkHttp MediaType as type/subtype, dropping parameters; null stays null.
 */
package com.norletor.iqplayer.util.resources

import okhttp3.MediaType

fun MediaType?.toMimeTypeOrNull(): String? = this?.let { "${it.type}/${it.subtype}" }
