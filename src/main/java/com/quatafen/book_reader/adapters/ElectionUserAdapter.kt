/*
 * Shows ElectionUser cards in a RecyclerView. Each card gets a title, a description and a
 * background image loaded from url_bg through GlideApp. Taps on a card are forwarded to the
 * onUserClick lambda with that card's item. Both list and onUserClick are var, so they can be
 * replaced after construction; a replaced or edited list appears only after the adapter is
 * notified.
 */
package com.quatafen.book_reader.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quatafen.book_reader.R
import com.quatafen.book_reader.tools.GlideApp

import java.util.ArrayList

class ElectionUserAdapter constructor(
    var list: ArrayList<ElectionUser>,
    var onUserClick: ((ElectionUser) -> Unit)
) :
    RecyclerView.Adapter<ElectionUserViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ElectionUserViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_election_user, parent, false)
        return ElectionUserViewHolder(v)
    }


    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ElectionUserViewHolder, position: Int) {
        val  typeUser = list[position]
        holder.view.findViewById<TextView>(R.id.titleTxt).text = typeUser.title
        holder.view.findViewById<TextView>(R.id.descriptionTxt).text = typeUser.description
        GlideApp.with(holder.view.context)
            .load(typeUser.url_bg)
            .into(holder.view.findViewById(R.id.bgImage))
        // A new listener is set on every bind and captures this position's item, so a recycled
        // card reports the item it currently shows, not an earlier one.
        holder.view.findViewById<LinearLayout>(R.id.card_container)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onUserClick(typeUser)
            }

        })
    }
}
