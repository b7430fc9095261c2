/*
 * Holds an inflated row view, exposed as view for id lookups.
 */
package com.quatafen.book_reader.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FeedViewHolder constructor(val view: View) :
    RecyclerView.ViewHolder(view) {
}
