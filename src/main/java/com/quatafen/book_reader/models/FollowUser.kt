/*
 * Pairs the reciever and transmiter users with an isFollowing flag.
 */
package com.quatafen.book_reader.models

data class FollowUser(
    var reciever: User,
    var transmiter: User,
    var isFollowing: Boolean
)
