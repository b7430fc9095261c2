/*
 * Wraps each backend REST call in an asynchronous Retrofit request and turns the reply into Kotlin
 * callbacks. Each function builds a path or body, calls enqueue on ServerApi.retrofitAPIService
 * and returns at once, so results come back only through the callbacks. A 2xx reply calls
 * onSuccess. Some functions also report failures through onError, while others only log them. The
 * object holds no state of its own, but deletePost and getFeed read FirebaseHelper.UID, so that
 * value must be set before they run.
 */
package com.quatafen.book_reader.helpers

import android.net.Uri
import android.util.Log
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
import retrofit2.Callback
import retrofit2.Response

/**
 * None of these functions block or return data, so a caller must put any work that needs the reply
 * inside the callbacks. Where a function has no onError, a failed request gives the caller no
 * callback at all.
 */
object ServerHelper {

    /**
     * Sends the same request as login, with the same answers.
     */
    fun getBasicUserInfo(uid:String, onSuccess:(User)->Unit, onError:(error:String)->Unit) {
        // The uid goes into the path as it is, so uid "abc" requests "/user/abc". The service
        // method named login gets the same path here as in login.
        ServerApi.retrofitAPIService.login("/user/${uid}")
            .enqueue(object : Callback<ClientResponse> {
                override fun onFailure(call: Call<ClientResponse>, t: Throwable) {
                    onError("Error en el servidor")
                    Log.e("SERVER",t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ClientResponse>,
                    response: Response<ClientResponse>
                ) {
                    if (response.isSuccessful) {
                        // The ?. chain turns a missing body into null, so an empty 2xx reply ends
                        // in the same else branch as a reply without a user.
                        val user = response.body()?.user
                        if(user!=null){
                            onSuccess(user)
                        } else {
                            onError("Error en auth")
                        }
                    } else {
                        onError("Error en auth")
                    }

                }

            })
    }

    /**
     * onError gets "Error en el servidor" when the request cannot complete and "Error en auth" for
     * a non-2xx status or a reply without a user.
     */
    fun login(uid:String, onSuccess:(User)->Unit, onError:(error:String)->Unit) {
        // The callers then get either a User or one of the two error texts described above, never
        // both, because each branch calls exactly one callback.
        ServerApi.retrofitAPIService.login("/user/${uid}")
            .enqueue(object : Callback<ClientResponse> {
                override fun onFailure(call: Call<ClientResponse>, t: Throwable) {
                    onError("Error en el servidor")
                    Log.e("SERVER",t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ClientResponse>,
                    response: Response<ClientResponse>
                ) {
                    if (response.isSuccessful) {
                        val user = response.body()?.user
                        if(user!=null){
                            onSuccess(user)
                        } else {
                            onError("Error en auth")
                        }
                    } else {
                        onError("Error en auth")
                    }

                }

            })
    }


    /**
     * Only a 2xx reply reaches onSuccess. onFailure has an empty body, so a transport failure
     * sends nothing back to the caller.
     */
    fun getPostById(id:String, onSuccess:(Post)->Unit) {
        ServerApi.retrofitAPIService.getPost("/user/post/${id}")
            .enqueue(object : Callback<PostResponse> {
                override fun onFailure(call: Call<PostResponse>, t: Throwable) {

                }

                override fun onResponse(
                    call: Call<PostResponse>,
                    response: Response<PostResponse>
                ) {
                    if (response.isSuccessful) {
                        val post = response.body()!!.post!!

                        // The post taken from the reply body is handed to onSuccess as it is.
                        onSuccess(post)
                    }
                }

            })
    }

    /**
     * This request takes no parameters, so every call asks the same endpoint. On success only the
     * result list from UsersListResponse is passed on.
     */
    fun getVerifiedPages(onSuccess:(ArrayList<User>)->Unit) {
        ServerApi.retrofitAPIService.findVerifiedPages()
            .enqueue(object : Callback<UsersListResponse> {
                override fun onFailure(call: Call<UsersListResponse>, t: Throwable) {
                    // A failure is only logged and no callback runs, so a caller waiting on
                    // onSuccess gets no signal.
                    Log.e("SERVER",t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<UsersListResponse>,
                    response: Response<UsersListResponse>,
                ) {
                    if (response.isSuccessful) {
                        onSuccess(response.body()!!.result)
                    }
                }

            })
    }

    /**
     * The path holds the post id and then the current user's UID. For example, id "p1" with UID
     * "u9" gives "/user/post/p1/u9". The function has no callbacks, so callers cannot learn the
     * outcome.
     */
    fun deletePost(id:String) {
        ServerApi.retrofitAPIService.deletePost("/user/post/${id}/${FirebaseHelper.UID}")
            .enqueue(object : Callback<BooleanResponse> {
                override fun onFailure(call: Call<BooleanResponse>, t: Throwable) {

                }

                override fun onResponse(
                    call: Call<BooleanResponse>,
                    response: Response<BooleanResponse>,
                ) {
                    response.isSuccessful
                }

            })
    }

    /**
     * Unlike getFeed, this passes the whole FeedResponse to onSuccess rather than only its result
     * list.
     */
    fun getTrendVideos(onSuccess:(FeedResponse)->Unit) {
        ServerApi.retrofitAPIService.getTrendVideos()
            .enqueue(object : Callback<FeedResponse> {
                override fun onFailure(call: Call<FeedResponse>, t: Throwable) {
                    // The failure is only logged under the "SERVER HELPER" tag, and onSuccess is
                    // not called.
                    Log.e("SERVER HELPER","ADDING ERROR ${t.localizedMessage}")
                }

                override fun onResponse(
                    call: Call<FeedResponse>,
                    response: Response<FeedResponse>,
                ) {

                    if (response.isSuccessful) {
                        onSuccess(response.body()!!)
                    }
                }

            })
    }

    /**
     * The three arguments go into the path in this order. For example, id "u1", last_id "p20" and
     * limit 10 give "/user/all_post/u1/p20/10".
     */
    fun getUsersPost(id:String, last_id:String, limit:Int, onSuccess:(FeedResponse)->Unit) {
        ServerApi.retrofitAPIService.getUsersPost("/user/all_post/${id}/${last_id}/${limit}")
            .enqueue(object : Callback<FeedResponse> {
                override fun onFailure(call: Call<FeedResponse>, t: Throwable) {
                    Log.e("SERVER HELPER","ADDING ERROR ${t.localizedMessage}")
                }

                override fun onResponse(
                    call: Call<FeedResponse>,
                    response: Response<FeedResponse>,
                ) {
                    if (response.isSuccessful) {
                        // The whole FeedResponse is handed back, so the caller reads the posts and
                        // any other fields itself.
                        onSuccess(response.body()!!)
                    }
                }

            })
    }

    /**
     * onError gets "Error en el servidor" when the request cannot complete or the status is not 2xx.
     */
    fun postUser(post:Post, onSuccess:(Post)->Unit, onError:(String)->Unit) {
        // The Post object is sent as the request payload, and onSuccess gets the Post that the
        // server returns, not the one passed in.
        ServerApi.retrofitAPIService.postUser(post)
            .enqueue(object : Callback<PostResponse> {
                override fun onFailure(call: Call<PostResponse>, t: Throwable) {
                    onError("Error en el servidor")
                    Log.e("SERVER",t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<PostResponse>,
                    response: Response<PostResponse>
                ) {
                    if (response.isSuccessful) {
                        val post = response.body()?.post!!
                        onSuccess(post)
                    } else {
                        onError("Error en el servidor")
                    }
                }

            })
    }

    /**
     * onSuccess takes no arguments. The BooleanResponse body is never read, so any 2xx status
     * counts as success.
     */
    fun updateUserInfo(user: User, onSuccess:()->Unit) {
        ServerApi.retrofitAPIService.updateUser(user)
            .enqueue(object : Callback<BooleanResponse> {
                override fun onFailure(call: Call<BooleanResponse>, t: Throwable) {
                    // A failure is only logged here, so the caller hears nothing back.
                    Log.e("SERVER",t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<BooleanResponse>,
                    response: Response<BooleanResponse>,
                ) {
                    if (response.isSuccessful) {
                       onSuccess()
                    }
                }

            })
    }

    fun findUsers(username:String, onSuccess:(ArrayList<User>)->Unit) {
        // Uri.encode escapes the username so that characters such as spaces or slashes stay inside
        // one path segment. For example, "ana maria" becomes "ana%20maria".
        ServerApi.retrofitAPIService.findUsers("/user/find/${Uri.encode(username)}")
            .enqueue(object : Callback<UsersListResponse> {
                override fun onFailure(call: Call<UsersListResponse>, t: Throwable) {
                    Log.e("SERVER",t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<UsersListResponse>,
                    response: Response<UsersListResponse>
                ) {
                    if (response.isSuccessful) {
                        // The result list from the body is passed on unchanged.
                        onSuccess(response.body()!!.result)
                    }
                }

            })
    }

    /**
     * onError gets "Error en el servidor" for a transport failure or a non-2xx status.
     */
    fun createUser(user: User, onSuccess:(CreateAccountResponse)->Unit, onError: (error: String) -> Unit) {
        // The User is sent to the service's registerClient method. On success the whole
        // CreateAccountResponse is handed back, so the caller decides which of its fields to use.
        ServerApi.retrofitAPIService.registerClient(user)
            .enqueue(object : Callback<CreateAccountResponse> {
                override fun onFailure(call: Call<CreateAccountResponse>, t: Throwable) {
                    onError("Error en el servidor")
                    Log.e("SERVER",t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<CreateAccountResponse>,
                    response: Response<CreateAccountResponse>
                ) {
                   if(response.isSuccessful){
                    onSuccess(response.body()!!)
                   } else {
                    onError("Error en el servidor")
                   }
                }

            })
    }

    fun getFeed(offset:Int, limit:Int, onSuccess:(ArrayList<Post>)->Unit) {
        // FirebaseHelper.UID is read with !!, so calling this while UID is null throws before any
        // request is enqueued. The user id is the first segment after "user/feed/".
        ServerApi.retrofitAPIService.getFeed("user/feed/${FirebaseHelper.UID!!}/0/200")
            .enqueue(object : Callback<FeedResponse> {
                override fun onFailure(call: Call<FeedResponse>, t: Throwable) {
                    Log.e("SERVER", t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<FeedResponse>,
                    response: Response<FeedResponse>
                ) {
                    if(response.isSuccessful){
                        // Only the result list from the FeedResponse reaches the caller.
                        onSuccess(response.body()!!.result!!)
                    }
                }

            })

    }

    /**
     * Here the two failure paths pass different texts to onError. A transport failure gives "Error
     * en el servidor", while a non-2xx status gives a different message. The body of a 2xx reply
     * is not inspected.
     */
    fun followUser(data: FollowUser, onSuccess: () -> Unit, onError: (error: String) -> Unit) {
        ServerApi.retrofitAPIService.followUser(data)
            .enqueue(object : Callback<BooleanResponse> {
                override fun onFailure(call: Call<BooleanResponse>, t: Throwable) {
                    onError("Error en el servidor")
                    Log.e("SERVER",t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<BooleanResponse>,
                    response: Response<BooleanResponse>
                ) {
                    if (response.isSuccessful) {
                        // onSuccess takes no arguments, so the caller must keep any state about
                        // whom was followed itself.
                        onSuccess()
                    }else{
                        onError("")
                    }
                }

            })
    }

}
