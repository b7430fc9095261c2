/*
 * Shows the store tab as a vertical list whose rows come from FeedProductAdapter. The list is set
 * up once the view exists.
 */
package com.quatafen.book_reader.fragments.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quatafen.book_reader.R
import com.quatafen.book_reader.store.adapters.FeedProductAdapter

/**
 * The store tab: rows of products from FeedProductAdapter.
 */
class MarketPlaceFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_market_place, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // activity!! throws if the fragment is detached. If the layout has no list_products, both
        // assignments are skipped silently.
        view.findViewById<RecyclerView>(R.id.list_products)?.layoutManager = LinearLayoutManager(activity!!)
        view.findViewById<RecyclerView>(R.id.list_products)?.adapter = FeedProductAdapter(activity!!)
    }
}
