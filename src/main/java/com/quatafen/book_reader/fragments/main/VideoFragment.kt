/*
 * Shows trending videos in a list. After the view is created, it asks ServerHelper.getTrendVideos
 * for data, and the callback gives list_videos a linear layout manager and a FeedAdapter built
 * over the returned result. Nothing is requested while no activity is attached.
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
import com.quatafen.book_reader.adapters.FeedAdapter
import com.quatafen.book_reader.helpers.ServerHelper

class VideoFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if(activity != null){
            ServerHelper.getTrendVideos({
                // The view is looked up when the callback runs, so a response that arrives after
                // the view is destroyed changes nothing.
                this@VideoFragment.view?.findViewById<RecyclerView>(R.id.list_videos)?.apply {
                    this.layoutManager = LinearLayoutManager(activity!!)
                }
                this@VideoFragment.view?.findViewById<RecyclerView>(R.id.list_videos)?.apply {
                    val list = it.result!!
                    // An empty lambda is passed as the adapter's third argument, so that callback
                    // does nothing here.
                    this.adapter = FeedAdapter(list,activity!!, {
                    })
                }
            })
        }
    }
}
