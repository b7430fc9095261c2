/*
 * Wraps a Gson-parsed reply whose JSON "user" field becomes a User object.
 */
package com.quatafen.book_reader.models

import com.google.gson.annotations.SerializedName

data class ClientResponse(
    @SerializedName("user") val user: User
)
