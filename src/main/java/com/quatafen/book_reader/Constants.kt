/*
 * Holds a broadcast action string whose value equals its own name.
 */
package com.quatafen.book_reader

class Constants {
    companion object {
        const val LOCAL_BROADCAST_UPDATE_FEED = "LOCAL_BROADCAST_UPDATE_FEED"
    }
}
