/*
 * Builds a Retrofit implementation of IContentServiceApi for the content service. The base URL
 * comes from SMARTRegionManager under the key "cs", and the function returns null when no URL is
 * found. The HTTP client uses a 10 second connect timeout, a 20 second read timeout and no
 * response cache. Request and response bodies are logged only when a ContentResolver is passed and
 * isDeveloperOrTester returns true for it. Responses are parsed with a default Gson instance.
 */
package com.norletor.commondynamiccontentshared

import android.content.ContentResolver
import android.content.Context
import android.util.Log

import com.google.gson.GsonBuilder
import com.norletor.commondynamiccontentshared.interfaces.IContentServiceApi
import com.norletor.commondynamiccontentshared.utils.isDeveloperOrTester
import com.norletor.smartregionapi.SMARTRegionManager

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

private const val waitServerResponseConnectTimeout = 10000L // 10 seconds.
private const val waitServerResponseReadTimeoutLong = 20000L // 20 seconds.

fun initCSClient(context: Context, contentResolver: ContentResolver? = null): IContentServiceApi? {
    val smartRegionManager = SMARTRegionManager(context)
    val url = smartRegionManager.getURL("cs")
    return if(url != null) {
        val httpClient = OkHttpClient.Builder().apply {
            readTimeout(waitServerResponseReadTimeoutLong, TimeUnit.MILLISECONDS)
            connectTimeout(waitServerResponseConnectTimeout, TimeUnit.MILLISECONDS)
            // Passing null leaves the client without an HTTP cache, so every request goes to the
            // network.
            cache(null)
            if (contentResolver != null) {
                val isDevOrTester = isDeveloperOrTester(contentResolver)
                if (isDevOrTester) {
                    val logging =
                        HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                            override fun log(message: String) {
                                Log.d("CSClient", message)
                            }
                        })
                    // BODY level logs the headers and the full request and response bodies through
                    // Log.d under the tag "CSClient".
                    logging.level = HttpLoggingInterceptor.Level.BODY
                    // Keep access tokens out of the log output.
                    logging.redactHeader("Authorization")
                    addInterceptor(logging)
                }
            }
        }.build()
        val gson = GsonBuilder().create()
        val retrofit = Retrofit.Builder().apply {
            // Retrofit rejects a base URL that does not end in "/", throwing
            // IllegalArgumentException from baseUrl.
            baseUrl(url)
            addConverterFactory(GsonConverterFactory.create(gson))
            client(httpClient)
        }.build()
        retrofit.create(IContentServiceApi::class.java)
    } else {
        null
    }
}
