/*
 * Fills a list of ten rows from item_fee_product. Each row holds its own list_products
 * RecyclerView, shown as a two-column grid of ProductAdapter cells.
 */
package com.quatafen.book_reader.store.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quatafen.book_reader.R

class FeedProductAdapter(val context: Context) : RecyclerView.Adapter<FeedProductViewHolder>() {
    /**
     * Fixed at ten rows, with no data source behind them.
     */
    override fun getItemCount(): Int = 10

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedProductViewHolder {
        return FeedProductViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_fee_product, parent, false))
    }

    override fun onBindViewHolder(holder: FeedProductViewHolder, position: Int) {
        // The layout manager and adapter are replaced on every bind, recycled rows included, so
        // each row's grid starts fresh with its own ten products.
        holder.view.findViewById<RecyclerView>(R.id.list_products).layoutManager = GridLayoutManager(context, 2)
        holder.view.findViewById<RecyclerView>(R.id.list_products).adapter = ProductAdapter(context)
    }
}
