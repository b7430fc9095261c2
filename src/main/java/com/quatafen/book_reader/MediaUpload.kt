/*
 * Callbacks for integer upload progress, the resulting URL, or an error.
 */
package com.quatafen.book_reader

interface MediaUpload {

    fun onLoading(percentage: Int)
    fun onMediaUpload(url: String)
    fun onError(error: String)
}
