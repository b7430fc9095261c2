/*
 * Holds a product cell's view for ProductAdapter to find image_container in.
 */
package com.quatafen.book_reader.store.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ProductViewHolder(val view : View) : RecyclerView.ViewHolder(view) {
}
