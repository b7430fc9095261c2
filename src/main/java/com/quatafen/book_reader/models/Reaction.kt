/*
 * Holds six integer reaction counters, each starting at zero.
 */
package com.quatafen.book_reader.models

data class Reaction(
        var love: Int = 0,
        var happy: Int = 0,
        var sad: Int = 0,
        var like: Int = 0,
        var mad: Int = 0,
        var surprised: Int = 0
)
