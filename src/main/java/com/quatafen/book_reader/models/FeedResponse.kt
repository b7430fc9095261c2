/*
 * Holds a nullable list of posts and a nullable count for a feed.
 */
package com.quatafen.book_reader.models

data class FeedResponse(
    var result: ArrayList<Post>? = null,
    var count: Int? = null
)
