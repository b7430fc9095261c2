/*
 * Declares one no-argument completion callback, onComplete.
 */
package com.quatafen.book_reader

interface OnUpdateListener {
    fun onComplete()
}
