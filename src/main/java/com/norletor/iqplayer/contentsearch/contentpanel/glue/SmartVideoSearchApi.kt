/*
 * Declares the video search endpoint as a suspending Retrofit call that returns a
 * VideoSearchResponse.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.glue

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * Issues a request to Smart Video Search.
 */
internal interface SmartVideoSearchApi {
    /**
     * If no offset or limit is given, offset is sent as an empty string and limit as 20.
     */
    @GET("videos")
    suspend fun search(
        @Header("Authorization") token: String,
        @Query("q") query: String,
        @Query("countryCode") countryCode: String,
        @Query("langCode") langCode: String,
        @Query("offset") offset: String = "",
        @Query("limit") limit: Int = 20
    ): VideoSearchResponse
}
