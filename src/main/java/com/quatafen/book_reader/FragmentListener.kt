/*
 * Declares a single callback, onLogout, for listeners to implement.
 */
package com.quatafen.book_reader

interface FragmentListener {
    fun onLogout()
}
