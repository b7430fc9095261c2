/*
 * Holds an inflated gallery item view whose children GalleryAdapter reads.
 */
package com.quatafen.book_reader.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GalleryViewHolder(val view: View) : RecyclerView.ViewHolder(view)
