/*
 * Declares the content service's HTTP endpoints for Retrofit. The endpoints list widgets with
 * filters, fetch a single widget, page through templates, and create, delete and rename templates.
 * Every call sends the given token unchanged as the Authorization header. Each method is a suspend
 * function, so Retrofit throws HttpException for a non-2xx response instead of returning it.
 */
package com.norletor.commondynamiccontentshared.interfaces

import com.norletor.commondynamiccontentshared.models.contentServices.CsWidgetQueryResponse
import com.norletor.commondynamiccontentshared.models.contentServices.CsWidgetResponse
import com.norletor.commondynamiccontentshared.models.contentServices.CsWidgetTemplate
import com.norletor.commondynamiccontentshared.models.contentServices.CsWidgetTemplateQueryResponse
import com.norletor.commondynamiccontentshared.models.contentServices.CsWidgetTemplateUpdateRequest
import com.norletor.commondynamiccontentshared.models.contentServices.WidgetTemplateMetadata

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface IContentServiceApi {

    /**
     * Query parameters left null are left out of the URL. List parameters repeat the key once per
     * element; for example, grades [1, 2] becomes grades=1&grades=2. To fetch the next page, pass
     * the nextPageToken from the previous response.
     */
    @GET("/v2/widgets")
    suspend fun getWidgets(
        @Header("Authorization") accessToken: String,
        @Query("minSdkVersion") minSdkVersion: String,
        @Query("language") language: String? = null,
        @Query("country") country: String? = null,
        @Query("packageName") packageName: String? = null,
        @Query("title") title: String? = null,
        @Query("author") author: String? = null,
        @Query("version") version: String? = null,
        @Query("grades") grades: List<Int>? = null,
        @Query("subjects") subjects: List<String>? = null,
        @Query("capabilities") capabilities: List<String>? = null,
        @Query("tags") tags: List<String>? = null,
        @Query("sortBy") sortBy: String? = null,
        @Query("nextPageToken") nextPageToken: String? = null
    ): CsWidgetQueryResponse

    /**
     * widgetId is placed in the path URL-encoded. A null minSdkVersion leaves the parameter out of
     * the URL.
     */
    @GET("/v2/widgets/{widgetId}")
    suspend fun getWidget(
        @Header("Authorization") accessToken: String,
        @Path("widgetId") widgetId: String,
        @Query("minSdkVersion") minSdkVersion: String?
    ): CsWidgetResponse

    /**
     * Every paging parameter is nullable, and a parameter passed as null is left out of the URL.
     */
    @GET("/v2/widgets/templates")
    suspend fun getTemplates(
        @Header("Authorization") accessToken: String,
        @Query("limit") limit: Int?,
        @Query("offset") offset: Int?,
        @Query("sortBy") sortBy: String?,
        @Query("nextPageToken") nextPageToken: String?,
        @Query("minSdkVersion") minSdkVersion: String?,
    ): CsWidgetTemplateQueryResponse

    /**
     * Sends a multipart body. The metadata part is serialised by the Gson converter, and
     * configuration is sent as a prebuilt part carrying its own headers.
     */
    @Multipart
    @POST("/v2/widgets/templates")
    suspend fun addTemplate(
        @Header("Authorization") accessToken: String,
        @Part("metadata") metadata: WidgetTemplateMetadata,
        @Part configuration: MultipartBody.Part
    ): CsWidgetTemplate

    /**
     * There is no response body to parse, so success is signalled by returning normally.
     */
    @DELETE("/v2/widgets/templates/{id}")
    suspend fun deleteTemplate(
        @Header("Authorization") accessToken: String,
        @Path("id") templateId: String
    )

    /**
     * The request body is serialised with Gson. As with delete, the call returns Unit on success.
     */
    @PUT("/v2/widgets/templates/{id}")
    suspend fun updateTemplate(
        @Header("Authorization") accessToken: String,
        @Path("id") templateId: String,
        @Body widgetUpdateRequest: CsWidgetTemplateUpdateRequest
    )
}
