/*
 * Declares one no-argument callback, onExit, for implementers to handle.
 */
package com.quatafen.book_reader

interface OnConfirmUpload {
    fun onExit()
}
