/*
 * Holds a lookup from service region and subdomain to the content identifier of the blank
 * notebook's preview image, which the remote creation path reads.
 */
@file:JvmName("RegionProviderImplKt")

package com.norletor.iqplayer.notebook.adapter.internal.creation

/**
 * Each of the six region and subdomain pairs has an entry, so every lookup here finds a value.
 */
internal val BLANK_PREVIEW_LOOKUP_TABLE: Map<ServiceRegion, Map<WebServiceSubDomain, String>> = mapOf(
    ServiceRegion.GLOBAL to mapOf(
        WebServiceSubDomain.PROD to "2269460a-3b8d-45f2-9bb5-0151cb7c9cb7",
        WebServiceSubDomain.PREPROD to "cb716feb-9efe-4989-bd84-2293c1418c3b",
        WebServiceSubDomain.DEV to "7ef1d470-4a28-42dc-b953-a31de5351e52",
    ),
    ServiceRegion.EU to mapOf(
        WebServiceSubDomain.PROD to "c56615ae-b7e4-41be-b104-decb4dcc588a",
        WebServiceSubDomain.PREPROD to "66da04ea-78cf-4f4b-83ba-e7253ba49f0d",
        WebServiceSubDomain.DEV to "14d8ec8e-f76e-4b44-8266-31a9e83ee0c8",
    ),
)
