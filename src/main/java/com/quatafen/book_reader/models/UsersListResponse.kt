/*
 * Wraps a list of User objects under a result field.
 */
package com.quatafen.book_reader.models

data class UsersListResponse constructor(val result: ArrayList<User>)
