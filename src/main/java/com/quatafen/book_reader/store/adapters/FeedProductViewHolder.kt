/*
 * Holds a feed row's view so FeedProductAdapter can look up list_products in it.
 */
package com.quatafen.book_reader.store.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FeedProductViewHolder(val view : View) : RecyclerView.ViewHolder(view) {
}
