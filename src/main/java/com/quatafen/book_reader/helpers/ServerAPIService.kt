/*
 * Retrofit interface listing the server's endpoints; ServerApi creates an implementation of it.
 * Methods with a fixed path send a Gson-encoded body, while the @Url methods take a full or
 * relative URL built by the caller, query string included. Each method returns a Call that the
 * caller must run with execute or enqueue.
 */
package com.quatafen.book_reader.helpers

import com.quatafen.book_reader.models.BooleanResponse
import com.quatafen.book_reader.models.ClientResponse
import com.quatafen.book_reader.models.CreateAccountResponse
import com.quatafen.book_reader.models.FeedResponse
import com.quatafen.book_reader.models.FollowUser
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.models.PostResponse
import com.quatafen.book_reader.models.User
import com.quatafen.book_reader.models.UsersListResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface ServerAPIService {
    //NOTE: User mobile System
    @POST("/user")
    fun registerClient(
        @Body user: User
    ): Call<CreateAccountResponse>

    /**
     * Login uses a caller-built URL, so the credentials or ids go in that URL rather than in a
     * body.
     */
    @GET
    fun login(@Url url: String): Call<ClientResponse>

    @POST("/user/update")
    fun updateUser(
        @Body user: User
    ): Call<BooleanResponse>
    @POST("/user/post")
    fun postUser(
        @Body data: Post
    ): Call<PostResponse>
    @POST("/user/follow")
    fun followUser(
        @Body follow: FollowUser
    ): Call<BooleanResponse>

    /**
     * Used for the profile post paging; the caller puts the user id, last post id and limit in the
     * URL.
     */
    @GET
    fun getUsersPost(@Url url : String):Call<FeedResponse>

    @GET
    fun getFeed(@Url url : String):Call<FeedResponse>
    @GET
    fun getPost(@Url url : String):Call<PostResponse>

    /**
     * The post to delete is named in the caller's URL; a DELETE here sends no body.
     */
    @DELETE
    fun deletePost(@Url url : String):Call<BooleanResponse>

    //Get Basics users info
    @GET
    fun getBasicUserInfo(@Url url : String):Call<ClientResponse>

    //NOTE: Search System
    @GET
    fun findUsers(@Url url : String):Call<UsersListResponse>
    /**
     * One of the two endpoints here that takes no parameters at all.
     */
    @GET("/user/verified/main")
    fun findVerifiedPages():Call<UsersListResponse>
    // END Search System

    //NOTE: Videos
    @GET("user/videos/all")
    fun getTrendVideos():Call<FeedResponse>
    //END Videos

}
