/*
 * Declares a callback that receives a loaded User object.
 */
package com.quatafen.book_reader

import com.quatafen.book_reader.models.User

interface IUserInfo {
    fun onUserLoaded(user: User)
}
