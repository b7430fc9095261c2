/*
 * Gives Glide a drawable transition that cross-fades over 300 ms on every load, whatever the data
 * source. Glide's default factory skips the animation for memory-cache hits, while this one does
 * not, and it hands back one shared transition instance from every build call.
 */
package com.quatafen.book_reader

import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory

class DrawableAlwaysCrossFadeFactory : TransitionFactory<Drawable> {
    private val resourceTransition =
        DrawableCrossFadeTransition(
            300,
            true
        )

    override fun build(dataSource: DataSource, isFirstResource: Boolean): Transition<Drawable> {
        return resourceTransition
    }
}
