package com.quatafen.book_reader.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Holds only the card's root view; the adapter finds its children on each bind.
 */
class ElectionUserViewHolder constructor(val view: View) :
    RecyclerView.ViewHolder(view) {
}
