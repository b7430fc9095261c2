/*
 * Builds the Retrofit implementation of ServerAPIService against a base URL taken from the
 * "server.url" system property. It uses a lenient Gson converter and an OkHttp client that logs
 * each request and response in full.
 */
package com.quatafen.book_reader.helpers

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServerApi {
    /**
     * This is a getter, so every read builds a new Gson, OkHttp client and Retrofit instance;
     * nothing is cached between calls.
     */
    val retrofitAPIService: ServerAPIService get() {
        // The system property "server.url" points the app at another server, e.g. the stand-in.
        val BASE_URL = System.getProperty("server.url", "https://api.bookapp.example")// SERVER

        val gson = GsonBuilder()
            .setLenient()
            .create()
        val interceptor = HttpLoggingInterceptor()
        // BODY logs the headers and full bodies of each request and response, including any user
        // data they carry.
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        val client = OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .build()
        val retrofitSpec = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
        return retrofitSpec.create(ServerAPIService::class.java)
    }
}
