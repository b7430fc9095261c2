/*
 * Shows one user's posts in a RecyclerView, loading them from the server a page at a time.
 * onViewCreated requests the first 10 posts with last_id "none", keeps the server's total count in
 * limit, and adds the results to postToShow. A scroll listener then asks for the next page, using
 * the _id of the last loaded post as the cursor, until postToShow.size reaches limit. postToShow,
 * limit and isLoading are shared between the first request, the scroll callback and the page
 * callbacks.
 */
package com.quatafen.book_reader.fragments.users

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quatafen.book_reader.R
import com.quatafen.book_reader.adapters.FeedAdapter
import com.quatafen.book_reader.helpers.LocalHelper
import com.quatafen.book_reader.helpers.ServerHelper
import com.quatafen.book_reader.models.Post
import kotlinx.android.synthetic.main.fragment_post.view.*

class PostFragment : Fragment() {
    // The list given to the adapter; the page callbacks add to it and then call
    // notifyDataSetChanged.
    var postToShow : ArrayList<Post> = ArrayList()
    lateinit var adapter: FeedAdapter
    var isLoading = false
    // The total post count the server reported in the first response; it stays null until that
    // response arrives, and no further pages are requested before then.
    var limit:Int? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_post, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if(activity != null){
            adapter = FeedAdapter(postToShow,activity!!) { }
            val layoutManager = LinearLayoutManager(activity!!)
            requireView().list_post_user?.layoutManager = layoutManager
            requireView().list_post_user?.adapter = adapter

            // The same helper is used again inside the scroll listener to read the stored client
            // when each further page is requested.
            val helper = LocalHelper(activity!!)
            val client = helper.client
            // An "_id" argument selects another user; otherwise the signed-in client is shown
            val user_id = arguments?.getString("_id", null) ?: client?._id
            Log.e("POST FRAGMENT","ADDING LIST LOAD KEY $user_id")
            ServerHelper.getUsersPost(
                id = user_id!!,
                last_id = "none",
                limit = 10,
                onSuccess = {
                    Log.e("PROFILE FRAGMENT ", "TOTAL COUNT ${it.count}")
                    if (it.count!! > 0) {
                        // The empty-state view is hidden only when the reported count is positive;
                        // with zero posts it stays visible.
                        view?.container_empty?.visibility = View.GONE
                    }
                    limit = it.count
                    postToShow.addAll(it.result!!)
                    adapter.notifyDataSetChanged()
                }
            )
            requireView().list_post_user?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val visibleItemCount = layoutManager.childCount
                    val totalItemCount = layoutManager.itemCount
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    Log.e("ADAPTER","LAYOUT: visibleItemCount" + visibleItemCount)
                    Log.e("ADAPTER","LAYOUT: firstVisibleItemPosition" + firstVisibleItemPosition)
                    Log.e("ADAPTER","LAYOUT: totalItemCount" + totalItemCount)
                    // True once the last item is on screen, e.g. 4 visible rows starting at
                    // position 6 of 10 items gives 6 + 4 >= 10.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                        // findFirstVisibleItemPosition returns -1 when nothing is laid out, so an
                        // empty list never triggers a request.
                        if (firstVisibleItemPosition >= 0) {
                            Log.e("PROFILE FRAGMENT", "REQUEST MORE DATA " + limit + " AND " + postToShow.size)
                            if (limit != null && limit!! > postToShow.size) {
                                // Sets the loading flag on the last loaded post and refreshes the
                                // list; the page callback clears it before adding new posts.
                                postToShow[postToShow.size - 1].isLoading = true
                                adapter.notifyDataSetChanged()
                                // A request is made only while isLoading is false; the flag is set
                                // true after this block and cleared in the page callback.
                                if (!isLoading) {
                                    val currentClient = helper.client
                                    // A further page needs a stored signed-in client, even when
                                    // another user's posts are shown.
                                    if (currentClient?._id != null) {
                                        isLoading = false
                                        if (limit != null) {
                                            // Asks for at most 10 of the posts still missing, e.g.
                                            // limit 25: after 10 posts it asks for 10, and after
                                            // 20 it asks for 5.
                                            var limitQuerry = limit!! - postToShow.size
                                            if (limitQuerry >= 10)
                                                limitQuerry = 10
                                            Log.e("PROFILE FRAGMENT", "LIMIT IN CLIENT " + limitQuerry)
                                            // Pages are keyed by the _id of the last post held, so
                                            // a post's _id must be set before scrolling reaches
                                            // it.
                                            ServerHelper.getUsersPost(
                                                id = user_id!!,
                                                last_id = postToShow[postToShow.size - 1]._id!!,
                                                limit = limitQuerry,
                                                onSuccess = {
                                                    postToShow[postToShow.size - 1].isLoading = false
                                                    postToShow.addAll(it.result!!)
                                                    adapter.notifyDataSetChanged()
                                                    isLoading = false
                                                }
                                            )
                                        }
                                    }
                                }
                                isLoading = true
                            }
                        }
                    }
                }
            })
        }
    }

}
