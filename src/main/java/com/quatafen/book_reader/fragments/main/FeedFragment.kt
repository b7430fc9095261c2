/*
 * Shows a list of posts in a RecyclerView whose FeedAdapter holds the same listFeed instance, so
 * edits to that list appear after notifyDataSetChanged. Four paths fetch the feed with
 * ServerHelper.getFeed(12, 10): the first load in onViewCreated, swipe-to-refresh, onResume and a
 * local broadcast. Each path clears listFeed and passes the result to handleListRemote, which
 * fills, sorts and redraws the list. A delete callback removes a post from the saved posts in
 * LocalHelper, from listFeed and on the server. The header opens search, post writing and the
 * gallery, and shows the client's picture.
 */
package com.quatafen.book_reader.fragments.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.quatafen.book_reader.Constants
import com.quatafen.book_reader.DrawableAlwaysCrossFadeFactory
import com.quatafen.book_reader.R
import com.quatafen.book_reader.adapters.FeedAdapter
import com.quatafen.book_reader.helpers.LocalHelper
import com.quatafen.book_reader.helpers.ServerHelper
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.models.User
import com.quatafen.book_reader.tools.GlideApp
import com.quatafen.book_reader.ui.GalleryActivity
import com.quatafen.book_reader.ui.SearchActivity
import com.quatafen.book_reader.ui.WritePostActivity
import java.util.ArrayList
import java.util.Date

class FeedFragment : Fragment() {
    lateinit var adapter: FeedAdapter
    /**
     * Read from LocalHelper in onViewCreated and null until then; bindPicture uses its
     * profile_url.
     */
    var client: User? = null
    lateinit var localHelper: LocalHelper
    private var startload = 0
    var listFeed = arrayListOf<Post>()
    /**
     * Refetches the feed whenever LOCAL_BROADCAST_UPDATE_FEED is received, replacing the current
     * list rather than appending to it.
     */
    private val updateBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.e("FEED FRAGMENT", "UPDATE FEE FROM BROADCAST")
            if (intent != null) {
                ServerHelper.getFeed(12, 10) { list ->
                    listFeed.clear()
                    handleListRemote(list)
                }
            }
        }
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feed, container, false)
    }

    /**
     * Loads the client's picture into a local ImageView that is not added to any layout. The
     * listener copies each result onto R.id.user_image, or the avatar on failure. Returning false
     * lets Glide finish delivering to the hidden view as usual.
     */
    private fun bindPicture() {
        val imageView = ImageView(activity!!)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A fixed 500 by 500 size gives Glide a target size, because this view never goes through
        // layout.
        imageView.layoutParams.height = 500
        imageView.layoutParams.width = 500
        val glideOptions =
            RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        GlideApp.with(activity!!)
            .load(client?.profile_url)
            .apply(glideOptions)
            .transition(DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory()))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(resources.getDrawable(R.drawable.avatar))
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                   // The view can already be gone when the load ends; the safe calls then skip the
                   // update.
                   view?.findViewById<ImageView>(R.id.user_image)?.setImageDrawable(
                       resources.getDrawable(R.drawable.avatar)
                   )
                    return false
                }
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    view?.findViewById<ImageView>(R.id.user_image)?.setImageDrawable(resource)

                   return false
                }

            })
            .into(imageView)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback gets an adapter position. The post is read before anything is removed.
        // Matching by _id removes every copy of that post from the saved list and from listFeed.
        // The call to post._id!! throws if the post has no id.
        adapter = FeedAdapter(listFeed, activity!!,
            onItemDeleted = {
                val post = listFeed[it]
                val list = localHelper.getPostSaved()
                list?.removeAll { item -> item._id == post._id }
                listFeed.removeAll { it._id == post._id }
                ServerHelper.deletePost(post._id!!)
                localHelper.setPostSaved(list)
                adapter.notifyDataSetChanged()
            }
        )
        // localHelper and the click handlers are set up only when an activity is attached;
        // otherwise later uses of the lateinit localHelper would throw.
        activity?.let {
            this.localHelper = LocalHelper(it)
            client = localHelper.client

            view.findViewById<RecyclerView>(R.id.list_post)?.layoutManager = LinearLayoutManager(activity!!)
            view.findViewById<RecyclerView>(R.id.list_post)?.adapter = adapter
            // Must run after client is assigned above, or the picture loads a null URL.
            bindPicture()
            view.findViewById<CardView>(R.id.id_search_button)?.setOnClickListener {
                startActivity(Intent(activity!!, SearchActivity::class.java))
            }

            view.findViewById<TextView>(R.id.write_post)?.setOnClickListener {
                startActivity(Intent(activity!!, WritePostActivity::class.java))
            }

            view.findViewById<LinearLayout>(R.id.photo_container)?.setOnClickListener {
                startActivity(Intent(activity!!, GalleryActivity::class.java))
            }

            view.findViewById<LinearLayout>(R.id.video_upload)?.setOnClickListener {
                val intent = Intent(activity!!, GalleryActivity::class.java)
                // Opens the same screen as photo_container, with the extra isVideo set to true.
                intent.putExtra("isVideo", true)
                startActivity(intent)
            }

        }

        // Clears like the refresh paths: onResume loads too, and either answer may come last.
        ServerHelper.getFeed(12, 10) {
            listFeed.clear()
            handleListRemote(it)
        }

        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.setOnRefreshListener {
                ServerHelper.getFeed(12, 10) {
                    listFeed.clear()
                    handleListRemote(it)
                }
        }

        // Registered with the view, so it is unregistered when the view goes (e.g. on another tab).
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
            updateBroadcastReceiver, IntentFilter(Constants.LOCAL_BROADCAST_UPDATE_FEED))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration at the end of onViewCreated, so each view registers exactly
        // once.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(updateBroadcastReceiver)
    }

    /**
     * Callers clear listFeed first, because this method only appends. An empty result instead
     * leaves listFeed holding one TYPE_FIND post. The refresh spinner stops for every result,
     * including an empty one.
     */
    fun handleListRemote(list: ArrayList<Post>) {

        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false

        if (list.isEmpty()){
            listFeed.clear()
            // Single placeholder entry shown when the feed has no posts
            val post = Post()
            post.type = Post.TYPE_FIND
            listFeed.add(post)
            adapter.notifyDataSetChanged()
        }else{
            // If a caller skipped the clear, posts from an earlier load would appear twice.
            listFeed.addAll(list)

            // A single post needs no sorting. Posts are ordered newest first by the Date built
            // from date_mobile, so dates 3, 1, 2 become 3, 2, 1.
            if (listFeed.size > 1){
                listFeed.sortByDescending {
                    Date(it.date_mobile)
                }
            }
            adapter.notifyDataSetChanged()

        }
    }

    /**
     * On the first display this runs after onViewCreated has already started a fetch, so two
     * answers arrive. Each clears listFeed, and the list holds only the result that arrives last.
     */
    override fun onResume() {
        super.onResume()
        ServerHelper.getFeed(12, 10) {
            listFeed.clear()
            handleListRemote(it)
        }
    }
}
