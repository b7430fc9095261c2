/*
 * Holds an upload row's root view, and UploadAdapter looks its children up on each bind.
 */
package com.quatafen.book_reader.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class UploadViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
}
