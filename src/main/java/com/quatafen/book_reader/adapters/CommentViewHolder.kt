/*
 * Holds an inflated comment row, exposed as view for id lookups.
 */
package com.quatafen.book_reader.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class CommentViewHolder constructor(val view: View) :
    RecyclerView.ViewHolder(view) {
}
