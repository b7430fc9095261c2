/*
 * Holds one optional Post, which defaults to null when absent.
 */
package com.quatafen.book_reader.models

data class PostResponse(
        val post: Post? = null
)
