/*
 * Retrofit declaration of the content service's HTTP endpoints: uploading, updating and linking
 * resources, alone or within a session, deleting resources, page updates, metadata and transaction
 * lookup, and raw download. Every call except downloadResource takes the Authorization header
 * value from the caller. Methods returning Response<...> let the caller inspect the status code,
 * while those returning Unit or a decoded body throw HttpException on non-2xx replies under
 * Retrofit's suspend handling.
 */
package com.norletor.iqplayer.util.contentservices

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ContentServiceApi {

    /**
     * Takes the same three multipart parts as uploadSessionResource, but targets an existing csId
     * with PUT instead of POST.
     */
    @Multipart
    @Headers("Accept:*/*")
    @PUT("/v2/session/{id}/resources/upload/{csId}")
    suspend fun updateSessionResource(
        @Header("Authorization") authorizationToken: String,
        @Path("id") sessionId: String,
        @Path("csId") contentId: String,
        @Part bodyPart: MultipartBody.Part,
        @Part contentParam: MultipartBody.Part,
        @Part extMetadata: MultipartBody.Part,
    ): Response<Void>

    @Multipart
    @Headers("Accept:*/*")
    @POST("/v2/session/{id}/resources/upload")
    suspend fun uploadSessionResource(
        @Header("Authorization") authorizationToken: String,
        @Path("id") sessionId: String,
        @Part bodyPart: MultipartBody.Part,
        @Part contentParam: MultipartBody.Part,
        @Part extMetadata: MultipartBody.Part,
    ): Response<Void>


    /**
     * Returns Unit, so the caller sees a failed link only as a thrown exception, never as a status
     * code.
     */
    @POST("/v2/resources/{childId}/link/{parentId}")
    suspend fun linkResource(
        @Header("Authorization") authorizationToken: String,
        @Path("childId") childId: String,
        @Path("parentId") parentId: String
    )

    @POST("/v2/session/{id}/resources/link")
    suspend fun linkSessionResource(
        @Header("Authorization") authorizationToken: String,
        @Path("id") sessionId: String,
        @Body requestBody: RequestBody
    ): Response<Void>


    @Multipart
    @Headers("Accept:*/*")
    @POST("/v2/resources")
    suspend fun uploadResource(
        @Header("Authorization") authorizationToken: String,
        @Part bodyPart: MultipartBody.Part,
        @Part contentParam: MultipartBody.Part,
        @Part extMetadata: MultipartBody.Part,
    ): Response<Void>

    /**
     * Unlike the other uploads, it keeps the response body so the caller can read what the server
     * returns.
     */
    @Multipart
    @Headers("Accept:*/*")
    @POST("/v2/resources/lpp")
    suspend fun uploadLPP(
        @Header("Authorization") authorizationToken: String,
        @Part bodyPart: MultipartBody.Part,
        @Part contentParam: MultipartBody.Part,
        @Part extMetadata: MultipartBody.Part,
    ): Response<ResponseBody>


    @PUT("/v2/resources/{id}/defaultPreview")
    suspend fun refreshDefaultPreview(
        @Header("Authorization") authorizationToken: String,
        @Path("id") contentId: String
    )


    @DELETE("/v2/resources/{id}")
    suspend fun deleteResource(
        @Header("Authorization") authorizationToken: String,
        @Path("id") contentId: String
    )


    @PUT("/v2/resources/{id}/pages")
    suspend fun updatePages(
        @Header("Authorization") authHeader: String,
        @Path("id") id: String,
        @Body body: RequestBody
    )


    /**
     * The body is decoded straight to a String, so the Retrofit instance needs a converter that
     * can produce strings.
     */
    @GET("/v2/transactions/{id}/status")
    suspend fun getTransactionStatus(
        @Header("Authorization") authorizationToken: String,
        @Path("id") transactionId: String
    ): String


    /**
     * Decoded into ContentServicesMetadata, whose three links may each come back null.
     */
    @GET("/v2/resources/{id}/metadata")
    suspend fun getResourceMetadata(
        @Header("Authorization") authorizationToken: String,
        @Path("id") contentId: String
    ): ContentServicesMetadata


    @POST("/v2/session")
    suspend fun createSession(
        @Header("Authorization") authorizationToken: String,
        @Body description: RequestBody
    )


    @GET("/v2/session/{id}")
    suspend fun getSession(
        @Header("Authorization") authorizationToken: String,
        @Path("id") sessionId: String
    ): Response<Void>

    @Streaming
    @GET
    suspend fun downloadResource(@Url url: String): ResponseBody
}
