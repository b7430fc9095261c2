/*
 * Callback pair for login outcomes; the error message may be null.
 */
package com.quatafen.book_reader

interface LoginListener {
    fun onSuccess()
    fun onError(message: String?)
}
