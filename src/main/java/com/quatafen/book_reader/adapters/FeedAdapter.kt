/*
 * Binds a list of Post objects to a RecyclerView feed, choosing a row layout for each post type
 * and filling it with images, text, a date, reactions and tap actions. getItemViewType hands each
 * post's type to onCreateViewHolder, which inflates the matching layout. onBindViewHolder then
 * fills that row by looking up each child view with findViewById, and the safe calls skip views a
 * layout lacks. Images load through GlideApp with a cross-fade and disk caching, reaction state
 * arrives through FirebaseHelper callbacks, and taps start other activities or a share bottom
 * sheet. Deleting is left to the owner: the options menu only reports the row position through
 * onItemDeleted.
 */
package com.quatafen.book_reader.adapters

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amrdeveloper.reactbutton.ReactButton
import com.amrdeveloper.reactbutton.Reaction
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.quatafen.book_reader.DrawableAlwaysCrossFadeFactory
import com.quatafen.book_reader.R
import com.quatafen.book_reader.ReactConstants
import com.quatafen.book_reader.fragments.main.ShareFragment
import com.quatafen.book_reader.helpers.FirebaseHelper
import com.quatafen.book_reader.helpers.LocalHelper
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.tools.GlideApp
import com.quatafen.book_reader.ui.CommentActivity
import com.quatafen.book_reader.ui.SearchActivity
import com.quatafen.book_reader.ui.ViewProfileActivity
import com.quatafen.book_reader.ui.ViewSingleImageActivity
import com.quatafen.book_reader.ui.ViewVideoActivity
import de.hdodenhof.circleimageview.CircleImageView
import java.text.DateFormat
import java.util.Date

/**
 * The adapter keeps listOfPost by reference and never changes it itself, so the item count is the
 * list's size as it stands. The context both starts activities and, for the share sheet, is cast
 * to AppCompatActivity.
 */
class FeedAdapter(private val listOfPost:ArrayList<Post>,val context:Context,var onItemDeleted: (Int) -> Unit):RecyclerView.Adapter<FeedViewHolder>() {

    /**
     * Tag for the post id that is logged on every bind.
     */
    val TAG = "Feed Adapter"
    /**
     * Read once, when the adapter is built; the reaction listeners unwrap it with !!, so a null
     * client makes a reaction write throw.
     */
    var client = LocalHelper(context).client
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
      // The view type value is the post's own type constant, so each of the six supported types
      // gets its own row layout.
      val view =  when(viewType){
            Post.TYPE_GALLERY-> {
                LayoutInflater.from(parent.context).inflate(R.layout.feed_item_gallery, parent, false)
            }
            Post.TYPE_TEXT ->{
                LayoutInflater.from(parent.context).inflate(R.layout.feed_item_text, parent, false)
            }
            Post.TYPE_PHOTO_CHANGE->{
                LayoutInflater.from(parent.context).inflate(R.layout.feed_item_change_profile_picture, parent, false)

            }
            Post.TYPE_FIND->{
                LayoutInflater.from(parent.context).inflate(R.layout.item_find_pages, parent, false)
            }
            Post.TYPE_VIDEO->{
                LayoutInflater.from(parent.context).inflate(R.layout.feed_video, parent, false)

            }
            Post.TYPE_SHARE->{
                LayoutInflater.from(parent.context).inflate(R.layout.item_share_post, parent, false)

            }
          else -> null
        }
        // A view type outside the six handled constants leaves view null, and the !! then throws a
        // NullPointerException.
        return FeedViewHolder(view!!)
    }

    override fun getItemCount(): Int {
        return listOfPost.size
    }

    /**
     * Fills a row in a fixed order: first the content for the post's type, then the parts shared
     * by all layouts (profile picture, name, date, text, reactions, comments, options, share and
     * progress bar). Holders are recycled, so each shared part sets both its shown and its hidden
     * state, and nothing from the previously bound post stays.
     */
    override fun onBindViewHolder(holder: FeedViewHolder, position: Int) {
        val post = listOfPost[position]

        // This is null when the post has no source list, and the gallery branch then binds no
        // image at all.
        val source_size = post.source?.size
        Log.e(TAG, "ID POST "+post._id )
        // Writing the default back into the post keeps it in step with getItemViewType, which
        // falls back to the same gallery type for this position.
        if(post.type==null){
            /** Posts without a type are shown as image posts */
            post.type = Post.TYPE_GALLERY
        }
        when(post.type){
            Post.TYPE_TEXT ->{
                // Text posts hide container_text; their message is shown through text_main further
                // down, when that layout has it.
                holder.itemView.findViewById<LinearLayout>(R.id.container_text)?.visibility = View.GONE
            }
            Post.TYPE_FIND ->{
                // Apart from the shared bindings below, this type binds only the search button,
                // which opens SearchActivity with the isSearchingVerified flag set.
                holder.itemView.findViewById<Button>(R.id.search_pages).setOnClickListener(object: View.OnClickListener{
                    override fun onClick(p0: View?) {
                        val intent = Intent(context, SearchActivity::class.java)
                        intent.putExtra("isSearchingVerified", true)
                        context.startActivity(intent)
                    }

                })
            }
            Post.TYPE_VIDEO ->{
                if(post.user?.uid == FirebaseHelper.getUID()){
                    /** Own posts take the thumbnail from the locally saved copy */
                    val localPost = LocalHelper(context).getPostSaved()?.find { it._id  == post._id }
                    // realPath stays empty when no saved post has this _id or the saved copy has
                    // no sources, and Glide is then given an empty string; the !! on thumnail
                    // throws if the first saved source has no thumbnail.
                    var realPath = ""
                    if (localPost != null) {
                        if(localPost.source!!.size>0){
                            localPost.source!![0]?.let { realPath = it.thumnail!! }
                        }
                    }

                    GlideApp.with(context)
                            .load(realPath)
                            .transition(DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory()))
                            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(holder.itemView.findViewById(R.id.thumnail))

                }else{
                    // Other users' videos take the first source's thumbnail. The path falls back
                    // to an empty string when source is null or empty, when its first entry is
                    // null, or when that entry has no thumbnail.
                    var thumnail_path = ""
                    if(post.source!=null){
                        if(post.source!!.size>0){
                            if(post.source?.get(0)!=null){
                                thumnail_path = post.source?.get(0)?.thumnail ?: ""
                            }
                        }
                    }
                    GlideApp.with(context)
                            .load(thumnail_path)
                            .transition(DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory()))
                            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(holder.itemView.findViewById(R.id.thumnail))

                }
                // A tap passes the whole post to ViewVideoActivity, the same way for own posts and
                // for others.
                holder.itemView.findViewById<ImageView>(R.id.thumnail).setOnClickListener(object:View.OnClickListener{
                    override fun onClick(p0: View?) {
                        val intent =  Intent(context, ViewVideoActivity::class.java)
                        intent.putExtra("post", post)
                        context.startActivity(intent)
                    }
                })
            }
            Post.TYPE_SHARE ->{
                // A share wraps another post in post.post, which is drawn inside this row by a
                // one-item InnerFeedAdapter. This happens only when the wrapped post is not itself
                // a share, so a share of a share shows no inner content.
                if(post.post!=null){
                    if(post.post!!.type != Post.TYPE_SHARE){
                        val views = ArrayList<Post>()
                        // isInner is set on the wrapped Post object itself, so it stays set on
                        // that instance after this bind; in this adapter a true isInner hides the
                        // options icon.
                        post.post!!.isInner = true
                        views.add(post.post!!)
                        // A new LinearLayoutManager and a new InnerFeedAdapter are made on every
                        // bind of this row.
                        holder.itemView.findViewById<RecyclerView>(R.id.inner_adapter).isVerticalScrollBarEnabled = false
                        holder.itemView.findViewById<RecyclerView>(R.id.inner_adapter).layoutManager = LinearLayoutManager(context)
                        holder.itemView.findViewById<RecyclerView>(R.id.inner_adapter).adapter = InnerFeedAdapter(views, context)

                    }
                }
                // Share rows hide share_container; the click listener attached to it further down
                // is still set, but the view is not shown.
                holder.itemView.findViewById<LinearLayout>(R.id.share_container).visibility = View.GONE
            }
            Post.TYPE_GALLERY->{
                /** Image posts show up to three images, with a counter when there are more */

                if(source_size==null){
                }else if(source_size>2){
                    // This branch covers three or more images: the first three are loaded and any
                    // further ones are only counted.
                    var ezPhotoURL:String
                    var ezPhotoURL2:String
                    var ezPhotoURL3:String

                    // Whether local or remote paths are used is decided by the first source alone
                    // and then applied to all three.
                    if(post.source!![0]?.localPath!=null){
                        ezPhotoURL = post.source!![0]?.localPath.toString()
                        ezPhotoURL2 = post.source!![1]?.localPath.toString()
                        ezPhotoURL3 = post.source!![2]?.localPath.toString()
                    }else{
                        ezPhotoURL = post.source!![0]?.remotePath.toString()
                        ezPhotoURL2 = post.source!![1]?.remotePath.toString()
                        ezPhotoURL3 = post.source!![2]?.remotePath.toString()

                    }

                    /**
                     * With more than three images the total count is shown over the last one
                     */


                    if(source_size>3){
                        // quantity_number shows the total rather than the extra count. With five
                        // images it reads 5; with exactly three, the overlay and the extra info
                        // are hidden.
                        holder.itemView.findViewById<TextView>(R.id.quantity_number)?.text = source_size.toString()
                        holder.itemView.findViewById<RelativeLayout>(R.id.black_quantity)?.visibility = View.VISIBLE
                        holder.itemView.findViewById<LinearLayout>(R.id.info_quantity_extra)?.visibility = View.VISIBLE
                    }else{
                        holder.itemView.findViewById<LinearLayout>(R.id.info_quantity_extra)?.visibility = View.GONE
                        holder.itemView.findViewById<RelativeLayout>(R.id.black_quantity)?.visibility = View.GONE
                    }
                    // Holders are recycled, so a view hidden by an earlier bind with fewer images
                    // must be made visible again, and second_image takes the third's height again
                    // after a two-image bind set it to WRAP_CONTENT.
                    val layoutParams = holder.itemView.findViewById<ImageView>(R.id.second_image)?.layoutParams
                    layoutParams?.height = holder.itemView.findViewById<CardView>(R.id.third_container)!!.layoutParams.height
                    holder.itemView.findViewById<ImageView>(R.id.second_image)?.layoutParams = layoutParams
                    holder.itemView.findViewById<CardView>(R.id.main_image)?.visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.second_container)?.visibility =  View.VISIBLE
                    holder.itemView.findViewById<CardView>(R.id.third_container)?.visibility = View.VISIBLE
                    // Clearing the listener removes a single-image tap handler left by an earlier
                    // bind of this holder; multi-image rows open nothing on a tap.
                    holder.itemView.findViewById<ImageView>(R.id.main_imageview).setOnClickListener(null)
                    // Each image shows the avatar drawable while loading, and
                    // DiskCacheStrategy.ALL keeps both the fetched data and the resized resource
                    // on disk.
                    GlideApp.with(context).load(ezPhotoURL).transition(DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory()))
                            .placeholder(R.drawable.avatar).apply(
                            RequestOptions().diskCacheStrategy
                                ( DiskCacheStrategy.ALL))
                            .into(holder.itemView.findViewById(R.id.main_imageview))
                    GlideApp.with(context).load(ezPhotoURL2).transition(DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory()))
                            .placeholder(R.drawable.avatar).apply(
                                    RequestOptions().diskCacheStrategy
                                    (DiskCacheStrategy.ALL))
                            .into(holder.itemView.findViewById(R.id.second_image))

                    GlideApp.with(context).load(ezPhotoURL3).transition(DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory()))
                            .placeholder(R.drawable.avatar).apply(
                                    RequestOptions().diskCacheStrategy
                                    (DiskCacheStrategy.ALL))
                            .into(holder.itemView.findViewById(R.id.third_inner_image))

                }else if(source_size>1){
                    // Exactly two images: second_image goes back to WRAP_CONTENT and the third
                    // slot is hidden. As with three images, the first source decides local or
                    // remote paths for both.
                    var ezPhotoURL:String
                    var ezPhotoURL2:String
                    if(post.source!![0]?.localPath!=null){
                        ezPhotoURL = post.source!![0]?.localPath.toString()
                        ezPhotoURL2 = post.source!![1]?.localPath.toString()

                    }else{
                        ezPhotoURL = post.source!![0]?.remotePath.toString()
                        ezPhotoURL2 = post.source!![1]?.remotePath.toString()

                    }

                    val layoutParams = holder.itemView.findViewById<ImageView>(R.id.second_image)?.layoutParams
                    layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    holder.itemView.findViewById<ImageView>(R.id.second_image)?.layoutParams = layoutParams
                    holder.itemView.findViewById<LinearLayout>(R.id.second_container)?.visibility =  View.VISIBLE
                    holder.itemView.findViewById<CardView>(R.id.third_container)?.visibility = View.GONE
                    // Cleared for the same reason as in the three-image branch.
                    holder.itemView.findViewById<ImageView>(R.id.main_imageview).setOnClickListener(null)
                    GlideApp.with(context).load(ezPhotoURL).transition(DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory()))
                        .placeholder(R.drawable.avatar).apply(RequestOptions().diskCacheStrategy
                                        (DiskCacheStrategy.ALL))
                        .into(holder.itemView.findViewById(R.id.main_imageview))

                    GlideApp.with(context).load(ezPhotoURL2).transition(DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory()))
                        .placeholder(R.drawable.avatar).apply(RequestOptions().diskCacheStrategy
                                        (DiskCacheStrategy.ALL))
                        .into(holder.itemView.findViewById(R.id.second_image))

                }else if(source_size!=0){
                    // Exactly one image. A source_size of 0 matches none of the branches, so
                    // nothing is bound for it.
                    var ezPhotoURL:String = ""
                    if(post.source!![0]?.localPath!=null){
                        ezPhotoURL = post.source!![0]?.localPath.toString()
                    }else{
                        ezPhotoURL = post.source!![0]?.remotePath.toString()

                    }

                    GlideApp.with(context).load(ezPhotoURL).transition(DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory()))
                        .placeholder(R.drawable.avatar).apply(RequestOptions().diskCacheStrategy
                                        (DiskCacheStrategy.ALL))
                        .into(holder.itemView.findViewById(R.id.main_imageview))

                    holder.itemView.findViewById<LinearLayout>(R.id.second_container)?.visibility =  View.GONE
                    holder.itemView.findViewById<CardView>(R.id.third_container)?.visibility = View.GONE
                    // Only a single-image row opens a viewer; the ezPhotoURL it captures is the
                    // local or remote path chosen just above.
                    holder.itemView.findViewById<ImageView>(R.id.main_imageview).setOnClickListener(object: View.OnClickListener{
                        override fun onClick(p0: View?) {
                            val intent = Intent(context, ViewSingleImageActivity::class.java)
                            intent.putExtra("image", ezPhotoURL)
                            context.startActivity(intent)
                        }

                    })
                }
            }

            Post.TYPE_PHOTO_CHANGE->{
                /** The profile picture is loaded into user_image through a hidden view, the banner into banner */
                val bannerImage = holder.itemView.findViewById<ImageView>(R.id.banner)
                // The dummy ImageView is never added to the layout. Its 500 by 500 layout params
                // give Glide a fixed target size, and the drawable reaches the visible user_image
                // through the listener.
                val dummy = ImageView(context)
                dummy.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                dummy.layoutParams.height = 500
                dummy.layoutParams.width = 500
                // The later diskCacheStrategy(ALL) call replaces the RESOURCE strategy passed in
                // through apply, since Glide keeps the last value set for an option.
                GlideApp.with(context)
                        .load(post.user?.profile_url)
                        .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                        .transition(DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.avatar)
                        .listener(object: RequestListener<Drawable>{
                            // On failure user_image gets the avatar drawable; returning false lets
                            // Glide go on with its own failure handling on the dummy target.
                            override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    isFirstResource: Boolean
                            ): Boolean {
                                holder.itemView.findViewById<CircleImageView>(R.id.user_image)?.setImageDrawable(context.getDrawable(R.drawable.avatar))

                                return false

                            }

                            // user_image gets the loaded drawable here. Returning false lets Glide
                            // also set it on the dummy, which is not on screen.
                            override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                            ): Boolean {
                                holder.itemView.findViewById<CircleImageView>(R.id.user_image)?.setImageDrawable(resource)
                                return false
                            }


                        })
                        .into(dummy)

                // The banner skips the memory cache and keeps only the transformed resource on
                // disk, so each bind reads it from disk or from the network again.
                GlideApp.with(context).load(post.user?.banner)
                        .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(true))
                        .transition(DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory()))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .skipMemoryCache(true)

                        .listener(object: RequestListener<Drawable>{
                            override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                            ): Boolean {
                                // Returning false after this means Glide sets the same drawable on
                                // bannerImage once more through into(bannerImage).
                                bannerImage?.setImageDrawable(resource)
                                return false
                            }

                            override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    isFirstResource: Boolean
                            ): Boolean {
                                // No placeholder or error drawable is given for the banner;
                                // returning false leaves the failure to Glide.
                                return false

                            }


                        })
                        .into(bannerImage)

            }

        }

        // From here on the bindings apply to every post type and are skipped quietly when a layout
        // lacks the view.
        if(holder.itemView.findViewById<ImageView>(R.id.profile_picture)!=null){
            GlideApp.with(context)
                    .load(post.user?.profile_url)
                    .transition(DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory()))
                    .placeholder(R.drawable.avatar)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(holder.itemView.findViewById(R.id.profile_picture))
        }
        holder.itemView.findViewById<TextView>(R.id.name_user)?.text = post.user?.user_name
        if(post.date_mobile!=null){
            holder.itemView.findViewById<TextView>(R.id.date)?.visibility = View.VISIBLE
            // date_mobile holds Date().toString() text, parsed back and shown as a locale-dependent
            // SHORT date with MEDIUM time.
            val time = Date(post.date_mobile!!)
            val pattern = DateFormat.getDateTimeInstance(
            DateFormat.SHORT
            , DateFormat.MEDIUM).format(time)
            holder.itemView.findViewById<TextView>(R.id.date)?.text = String.format(pattern, time)
        }else{
            holder.itemView.findViewById<TextView>(R.id.date)?.visibility = View.GONE
        }

        // This removes the two-character sequence of a backslash and n, not real line breaks. The
        // result is written back into the post, so the stored text changes as well as the
        // displayed one.
        if(post.text!=null){
            post.text = post.text!!.replace("\\n", "")
            holder.itemView.findViewById<TextView>(R.id.text_main)?.visibility = View.VISIBLE

            holder.itemView.findViewById<TextView>(R.id.text_main)?.text = post.text
        }else{
            holder.itemView.findViewById<TextView>(R.id.text_main)?.visibility = View.GONE
        }
        // Tapping the profile card opens ViewProfileActivity with the post's user, which may be
        // null.
        holder.itemView.findViewById<CardView>(R.id.container_profile)?.setOnClickListener{
            val intent = Intent(context, ViewProfileActivity::class.java)
            intent.putExtra("user", post.user)
            context.startActivity(intent)
        }
        // This is null in layouts without a reaction button. Every use below goes through ?.
        // except inside the button's own listeners, which are only set when it exists.
        val reactButton:ReactButton? = holder.itemView.findViewById(R.id.button_reaction)
        // The callback gets this post's reaction counts. Each of the six icons is shown only when
        // its count is above zero, and the total is their sum: for example, 2 likes and 1 love
        // give 3.
        FirebaseHelper.listenToReactions(post){
            holder.itemView.findViewById<LinearLayout>(R.id.container_reaction)?.visibility = View.VISIBLE
            val total = it.happy + it.like + it.love + it.mad + it.sad + it.surprised
            if(it.happy>0){
                holder.itemView.findViewById<ImageView>(R.id.ic_happy)?.visibility = View.VISIBLE

            }else{
                holder.itemView.findViewById<ImageView>(R.id.ic_happy)?.visibility = View.GONE

            }
            if(it.mad>0){
                holder.itemView.findViewById<ImageView>(R.id.ic_angry)?.visibility = View.VISIBLE

            }else{
                holder.itemView.findViewById<ImageView>(R.id.ic_angry)?.visibility = View.GONE

            }
            if(it.love>0){
                holder.itemView.findViewById<ImageView>(R.id.ic_heart)?.visibility = View.VISIBLE

            }else{
                holder.itemView.findViewById<ImageView>(R.id.ic_heart)?.visibility = View.GONE

            }

            if(it.sad>0){
                holder.itemView.findViewById<ImageView>(R.id.ic_sad)?.visibility = View.VISIBLE

            }else{
                holder.itemView.findViewById<ImageView>(R.id.ic_sad)?.visibility = View.GONE

            }
            if(it.surprised>0){
                holder.itemView.findViewById<ImageView>(R.id.ic_surprise)?.visibility = View.VISIBLE

            }else{
                holder.itemView.findViewById<ImageView>(R.id.ic_surprise)?.visibility = View.GONE

            }
            if(it.like>0){
                holder.itemView.findViewById<ImageView>(R.id.ic_like)?.visibility = View.VISIBLE

            }else{
                holder.itemView.findViewById<ImageView>(R.id.ic_like)?.visibility = View.GONE

            }

            // A total of zero hides the number, while container_reaction stays visible.
            if(total>0){
                holder.itemView.findViewById<TextView>(R.id.quantity_reactions)?.text = total.toString()
                holder.itemView.findViewById<TextView>(R.id.quantity_reactions)?.visibility = View.VISIBLE

            }else{
                holder.itemView.findViewById<TextView>(R.id.quantity_reactions)?.visibility = View.GONE
            }
        }
        // The callback reports whether the post was reacted to and with which type. The flag is
        // stored in post.isReacted, and the button shows the matching Reaction, or its default one
        // when there was no reaction.
        FirebaseHelper.checkIfUserReactedPost(post){
            reacted, type ->
            post.isReacted = reacted
            if(reacted){
                // A type that matches none of the six constants sets the current reaction to null.
                val reaction = when(type){
                    ReactConstants.SAD -> Reaction(ReactConstants.SAD, ReactConstants.YELLOW_HAHA, R.drawable.ic_sad)
                    ReactConstants.WOW -> Reaction(ReactConstants.WOW, ReactConstants.YELLOW_WOW, R.drawable.ic_surprise)
                    ReactConstants.LIKE -> Reaction(ReactConstants.LIKE, ReactConstants.BLUE, R.drawable.ic_like)
                    ReactConstants.LOVE -> Reaction(ReactConstants.LOVE, ReactConstants.RED_LOVE, R.drawable.ic_heart)
                    ReactConstants.ANGRY -> Reaction(ReactConstants.ANGRY, ReactConstants.RED_ANGRY, R.drawable.ic_angry)
                    ReactConstants.SMILE -> Reaction(ReactConstants.SMILE, ReactConstants.YELLOW_HAHA, R.drawable.ic_happy)
                    else -> null
                }
                reactButton?.currentReaction = reaction
            }
            else{
                reactButton?.currentReaction = reactButton?.defaultReaction
            }
         }

        // CommentActivity receives the whole post as an extra.
        holder.itemView.findViewById<LinearLayout>(R.id.comment_container)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent =  Intent(context, CommentActivity::class.java)
                intent.putExtra("post", post)
                context.startActivity(intent)
            }

        })

        // After a tap, the button's state decides the write: a non-default reaction is stored for
        // the post, and the default one removes the stored reaction.
        reactButton?.setReactClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {

                if(!reactButton.isDefaultReaction){
                    FirebaseHelper.setReactionToPost(post, reactButton.currentReaction.reactText, client!!)
                }else{
                    FirebaseHelper.removeReactionFromPost(post)

                }

            }
        })
        // On dismiss, the current reaction text is written again; returning false reports the long
        // click as not consumed.
        reactButton?.setReactDismissListener(object: View.OnLongClickListener{
            override fun onLongClick(p0: View?): Boolean {
                FirebaseHelper.setReactionToPost(post, reactButton.currentReaction.reactText, client!!)

                return false
            }

        })

        // The options icon appears only on posts whose user uid equals FirebaseHelper.getUID() and
        // that are not marked isInner.
        if(post.user?.uid == FirebaseHelper.getUID() && !post.isInner){
            holder.itemView.findViewById<ImageView>(R.id.options)?.visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.options)?.setOnClickListener(object: View.OnClickListener{
                override fun onClick(p0: View?) {
                    // The position passed on is the value captured when this row was bound.
                    showPopupMenu(holder.itemView.findViewById(R.id.options), position)
                }

            })

        }
        else{
            holder.itemView.findViewById<ImageView>(R.id.options)?.visibility = View.GONE

        }


        // The share sheet gets the post in its arguments. The cast requires the context to be an
        // AppCompatActivity, or the tap throws a ClassCastException.
        holder.itemView.findViewById<LinearLayout>(R.id.share_container)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                val modalBottomSheet = ShareFragment()
                val bundle = Bundle()
                bundle.putParcelable("post", post)
                modalBottomSheet.arguments = bundle
                modalBottomSheet.show((context as AppCompatActivity).supportFragmentManager, "testing")
            }

        })
        // isLoading is a flag on each post; the progress bar is set to shown or hidden on every
        // bind, so a recycled holder does not keep the earlier state.
        if(post.isLoading){
            holder.itemView.findViewById<ProgressBar>(R.id.progress_bar_post)?.visibility = View.VISIBLE

        }else{
            holder.itemView.findViewById<ProgressBar>(R.id.progress_bar_post)?.visibility = View.GONE

        }

    }
    /**
     * Shows menu_post anchored on the options icon. Only the delete item has an action, which
     * reports the bind-time position to onItemDeleted, and returning false leaves the click
     * unconsumed.
     */
    private fun showPopupMenu(view: View, position: Int) {
        val popupMenu = PopupMenu(view.context, view)
        val inflater = popupMenu.menuInflater
        inflater.inflate(R.menu.menu_post, popupMenu.menu)

        popupMenu.setOnMenuItemClickListener { menuItem: MenuItem ->

                if(menuItem.itemId == R.id.delete){
                    onItemDeleted(position)
                }
            false
        }

        popupMenu.show()
    }


    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {

    }

    /**
     * A null type falls back to TYPE_GALLERY, the same default that onBindViewHolder writes into
     * the post.
     */
    override fun getItemViewType(position: Int): Int {
        return listOfPost[position].type ?: Post.TYPE_GALLERY
    }
}
