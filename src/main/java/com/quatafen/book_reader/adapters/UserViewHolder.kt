/*
 * Holds a user search row's root view, and UserAdapter finds children in it per bind.
 */
package com.quatafen.book_reader.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class UserViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
}
