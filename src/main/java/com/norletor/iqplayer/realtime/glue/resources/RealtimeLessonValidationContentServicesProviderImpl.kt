/*
 * Gives realtime lesson validation two lookups, resource metadata by content services id and
 * transaction status, by forwarding each call unchanged to the ContentServicesHelper. Results and
 * exceptions pass straight through, and the return types are inferred from the helper.
 */
package com.norletor.iqplayer.realtime.glue.resources

import com.norletor.iqplayer.realtime.adapter.resources.RealtimeLessonValidationContentServicesProvider
import com.norletor.iqplayer.util.contentservices.ContentServicesHelper

/**
 * Implementation for [RealtimeLessonValidationContentServicesProvider], which delegates
 * all calls to the given [ContentServicesHelper].
 */
class RealtimeLessonValidationContentServicesProviderImpl(
    private val contentServicesHelper: ContentServicesHelper,
) : RealtimeLessonValidationContentServicesProvider {

    override suspend fun getResourceMetadata(csId: String) = contentServicesHelper.getResourceMetadata(csId)

    override suspend fun getTransactionStatus(transactionId: String) = contentServicesHelper.getTransactionStatus(transactionId)
}
