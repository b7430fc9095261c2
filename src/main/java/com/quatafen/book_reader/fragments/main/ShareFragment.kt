/*
 * Shows a bottom sheet where the signed-in user adds text to a post and shares it. When the view
 * is created, it reads the stored client from LocalHelper, shows the client's name, and has Glide
 * load the profile picture into an off-screen ImageView. That load's listener copies the loaded
 * drawable, or the avatar drawable on failure, into user_image. A share click builds a new
 * share-type Post that wraps the "post" argument and sends it with ServerHelper.postUser. On
 * success it records the returned id, appends the post to the locally saved list and dismisses the
 * sheet.
 */
package com.quatafen.book_reader.fragments.main

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quatafen.book_reader.DrawableAlwaysCrossFadeFactory
import com.quatafen.book_reader.R
import com.quatafen.book_reader.helpers.LocalHelper
import com.quatafen.book_reader.helpers.ServerHelper
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.models.User
import com.quatafen.book_reader.tools.GlideApp
import java.util.Date

class ShareFragment : BottomSheetDialogFragment() {
    /**
     * Set in onViewCreated and read later by the share click handler; it stays null if no activity
     * was attached at view creation, and then the shared post carries a null user.
     */
    var client : User? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned from the arguments further down; the click listener's closure reads it each
        // time the button is clicked.
        var postToShare : Post? = null
        if(activity != null){
            client = LocalHelper(activity!!).client
            view?.findViewById<TextView>(R.id.name_user)?.apply {
                this.setText(client?.user_name)
            }
            // Off-screen target; the listener copies the result into user_image
            val userImageView = ImageView(activity!!)
            userImageView.layoutParams= ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // A fixed 500 by 500 size gives Glide dimensions to load at, because this view is
            // never laid out on screen.
            userImageView.layoutParams.height = 500
            userImageView.layoutParams.width = 500

            // The later diskCacheStrategy(ALL) call replaces the RESOURCE strategy set through
            // apply, so both source data and decoded resources are cached.
            GlideApp.with(activity!!).load(client?.profile_url)
                .apply(
                    RequestOptions().diskCacheStrategy(
                        DiskCacheStrategy.RESOURCE
                    ))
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
                        // The visible view is looked up when the callback runs, so if the
                        // fragment's view is already gone the copy is skipped.
                        this@ShareFragment.view?.findViewById<ImageView>(R.id.user_image)?.apply {
                            this.setImageDrawable(this@ShareFragment.resources.getDrawable(R.drawable.avatar))
                        }
                        // Returning false leaves Glide's normal failure handling for the
                        // off-screen target in place.
                        return false
                    }
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        this@ShareFragment.view?.findViewById<ImageView>(R.id.user_image)?.apply {
                            this.setImageDrawable(resource)
                        }
                        return false
                    }
                }).into(userImageView)
        }

        // Read once at view creation; if the "post" argument is missing, this stays null and the
        // shared post wraps null.
        postToShare = arguments?.getParcelable<Post>("post")
        view?.findViewById<Button>(R.id.share_button)?.apply {
            this.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val post = Post()
                    if(activity != null){
                        val helper = LocalHelper(activity!!)
                        Log.e("SHARE FRAGMENT", "POST TO SHARE " + postToShare)
                        post.type = Post.TYPE_SHARE
                        post.post = postToShare
                        // The text is read when the button is clicked, not when the view is
                        // created.
                        post.text = view!!.findViewById<EditText>(R.id.edit_text)?.text.toString()
                        // Uses the default Date string format in the device's time zone.
                        post.date_mobile = Date().toString()
                        post.user = client
                        // The first lambda receives the server's saved post; the second handles
                        // failure, which is only logged and leaves the sheet open.
                        ServerHelper.postUser(post, {
                            post._id = it._id
                            // Starts a new list when nothing is saved yet; otherwise each
                            // successful share is appended to the existing saved list.
                            var list = if(helper.getPostSaved() != null) helper.getPostSaved()!! else ArrayList<Post>()
                            list.add(post)
                            helper.setPostSaved(list)
                            // Dismissed only after the local list has been written.
                            dismiss()
                        }, {
                            Log.e("UPLOAD VIDEO", "ERROR " + it)
                        })
                    }
                }
            })
        }
    }

}
