/*
 * Supplies ten product cells from item_product and picks the image_container drawable from the
 * position alone, with no product data behind it. FeedProductAdapter gives each feed row a new
 * instance on every bind, so each grid shows the same ten images.
 */
package com.quatafen.book_reader.store.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.quatafen.book_reader.R

class ProductAdapter(val context: Context) : RecyclerView.Adapter<ProductViewHolder>() {
    /**
     * Fixed at ten, so positions run from 0 to 9, and the when below has a branch for each of
     * them.
     */
    override fun getItemCount(): Int = 10

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        return ProductViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product, parent, false))
    }

    /**
     * The ImageView is looked up again on every bind, because ProductViewHolder keeps only the
     * root view.
     */
    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        // Positions 2 and 6 to 9 show the layout's default, medicina_1, set here too so that a
        // recycled holder doesn't keep the drawable of its previous binding.
        when(position) {
            0 ->
                holder.view.findViewById<ImageView>(R.id.image_container).setImageDrawable(context.getDrawable(R.drawable.medicina_1))
            1 ->
                holder.view.findViewById<ImageView>(R.id.image_container).setImageDrawable(context.getDrawable(R.drawable.medicina_2))
            // Position 3 gets medicina_3 while position 2 falls to the default. The drawable
            // number is position plus one only for 0 and 1; for 3, 4 and 5 it equals the position.
            3 ->
                holder.view.findViewById<ImageView>(R.id.image_container).setImageDrawable(context.getDrawable(R.drawable.medicina_3))

            4 ->
                holder.view.findViewById<ImageView>(R.id.image_container).setImageDrawable(context.getDrawable(R.drawable.medicina_4))

            5 ->
                holder.view.findViewById<ImageView>(R.id.image_container).setImageDrawable(context.getDrawable(R.drawable.medicina_5))
            else ->
                holder.view.findViewById<ImageView>(R.id.image_container).setImageDrawable(context.getDrawable(R.drawable.medicina_1))
        }
    }
}
