/*
 * Displays a list of strings as item_filter_post rows in a RecyclerView, writing each string into
 * the row's text view. The adapter keeps the caller's list, so later edits to it show only after
 * the adapter is notified.
 */
package com.quatafen.book_reader.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quatafen.book_reader.R

import java.util.ArrayList

class FilterAdapter constructor(val list: ArrayList<String>) :
    RecyclerView.Adapter<FilterViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_filter_post, parent, false)
        return FilterViewHolder(v)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        holder.view.findViewById<TextView>(R.id.text).text = list[position]
    }
}
