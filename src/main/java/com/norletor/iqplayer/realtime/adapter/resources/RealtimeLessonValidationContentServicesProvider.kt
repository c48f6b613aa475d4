/*
 * Suspending lookups of resource metadata by string id and of a transaction's status as a non-null
 * String.
 */
package com.norletor.iqplayer.realtime.adapter.resources

import com.norletor.iqplayer.util.contentservices.ContentServicesMetadata

interface RealtimeLessonValidationContentServicesProvider {
    suspend fun getResourceMetadata(csId: String): ContentServicesMetadata
    suspend fun getTransactionStatus(transactionId: String): String
}
