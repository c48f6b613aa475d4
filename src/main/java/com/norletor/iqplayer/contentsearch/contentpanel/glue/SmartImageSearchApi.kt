package com.norletor.iqplayer.contentsearch.contentpanel.glue

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * Retrofit mapping for the image-search API.
 *
 * The `Authorization` header is passed per call.
 */
internal interface SmartImageSearchApi {

    /**
     * Retrofit drops null arguments from the request, but the default empty offset is still sent
     * as an empty query value.
     */
    @GET("images")
    suspend fun search(
        @Header("Authorization") token: String?,
        @Query("q") query: String?,
        @Query("countryCode") countryCode: String?,
        @Query("langCode") langCode: String?,
        @Query("offset") offset: String? = "",
        @Query("imageType") imageType: String? = "all",
    ): ImageSearchResponse
}
