/*
 * Content-service id plus local epoch-millisecond time of its upload or update.
 */
package com.norletor.iqplayer.lpp3.cs

import java.util.UUID

data class CsUploadResult(
    val csId: UUID,
    val timestamp: Long,
)
