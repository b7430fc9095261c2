/*
 * Holds a Gson-parsed reply whose JSON "success" field maps to one boolean.
 */
package com.quatafen.book_reader.models

import com.google.gson.annotations.SerializedName

data class BooleanResponse(
    @SerializedName("success") val success: Boolean
)
