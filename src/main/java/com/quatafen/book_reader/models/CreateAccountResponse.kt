/*
 * Holds the Gson-parsed "_id" of a created account, exposed as id.
 */
package com.quatafen.book_reader.models

import com.google.gson.annotations.SerializedName

data class CreateAccountResponse(
    @SerializedName("_id") val id: String
)
