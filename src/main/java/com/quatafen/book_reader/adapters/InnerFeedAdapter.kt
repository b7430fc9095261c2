/*
 * Shows a list of Post objects in a RecyclerView, using one of four row layouts chosen by each
 * post's type. getItemViewType treats a missing type as gallery, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills the views for that type before the header, date and
 * text that every row shares. The type-specific views are up to three gallery images, a video
 * thumbnail, or a profile picture and banner. All images go through Glide with a crossfade, and
 * most also show an avatar placeholder. Tapping a video thumbnail or the profile card starts
 * another activity, passing the post or its user as an extra.
 */
package com.quatafen.book_reader.adapters

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.quatafen.book_reader.DrawableAlwaysCrossFadeFactory
import com.quatafen.book_reader.R
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.tools.GlideApp
import com.quatafen.book_reader.ui.ViewProfileActivity
import com.quatafen.book_reader.ui.ViewVideoActivity

import de.hdodenhof.circleimageview.CircleImageView

import java.text.DateFormat
import java.util.Date

/**
 * Holds the caller's list without copying it, so changes to that list only appear after the caller
 * notifies the adapter; the context is used for Glide requests, drawables and startActivity.
 */
class InnerFeedAdapter(private val listOfPost:ArrayList<Post>, val context:Context):
    RecyclerView.Adapter<FeedViewHolder>() {
    /**
     * Inflates the row layout for the view type that getItemViewType returned; rows are inflated
     * against the parent without being attached, as RecyclerView requires.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FeedViewHolder{
        // Stays null only for a view type outside the four cases below; the !! on return then
        // throws, so every post type must be one of these four.
        var layout:View?= null
        // Logs at error level every time a new holder is created, not only when something fails.
        Log.e("INNER SHARE ADAPTER","TYPE ${viewType}")
        when(viewType){
            Post.TYPE_GALLERY->{
                layout = LayoutInflater.from(parent.context).inflate(R.layout.feed_item_gallery,parent,false)
            }
            Post.TYPE_TEXT->{
                layout = LayoutInflater.from(parent.context).inflate(R.layout.feed_item_text,parent,false)
            }
            Post.TYPE_VIDEO->{
                layout = LayoutInflater.from(parent.context).inflate(R.layout.feed_video,parent,false)
            }
            Post.TYPE_PHOTO_CHANGE->{
                layout = LayoutInflater.from(parent.context).inflate(R.layout.feed_item_change_profile_picture,parent,false)
            }
        }
        return FeedViewHolder(layout!!)
    }
    /**
     * Counts every post in the list, including posts whose type was null.
     */
    override fun getItemCount(): Int {
        return listOfPost.size
    }
    /**
     * Binds the type-specific views first and then the views every row layout shares. Holders are
     * reused across posts and types, so each branch sets visibility and layout params whether it
     * shows or hides them.
     */
    override fun onBindViewHolder(holder: FeedViewHolder, position: Int) {
        val post = listOfPost.get(position)
        // Null when the post has no source list; a gallery post then skips all image binding and
        // keeps whatever the recycled holder showed.
        val quantityImages = post.source?.size
        // Writes the same gallery fallback that getItemViewType returns into the post itself, so
        // the layout that was inflated and the branch chosen here agree.
        if(post.type == null){
            post.type = Post.TYPE_GALLERY
        }
        when(post.type){
            //this is an image post
            Post.TYPE_GALLERY->{
                when{
                    quantityImages!=null->{
                        when{
                            // Three or more sources fill all three slots. For example, five
                            // sources show images 0 to 2, and the overlay below shows the total
                            // "5".
                            quantityImages>2->{
                                val mainImage:String
                                val secondImage:String
                                val tertiaryImage:String
                                // Only the first source decides between local and remote paths;
                                // the other two slots follow that choice without checking their
                                // own localPath.
                                if(post.source!!.get(0).localPath!=null) {
                                    mainImage = "${post.source!!.get(0).localPath}"
                                    secondImage = "${post.source!!.get(1).localPath}"
                                    tertiaryImage = "${post.source!!.get(2).localPath}"
                                }else{
                                    mainImage = "${post.source!!.get(0).remotePath}"
                                    secondImage = "${post.source!!.get(1).remotePath}"
                                    tertiaryImage = "${post.source!!.get(2).remotePath}"
                                }
                                // The count overlay appears only above three images and shows the
                                // total number of sources, not the number that is left out.
                                if(quantityImages>3){
                                    holder.view.findViewById<TextView>(R.id.quantity_number)?.setText("${quantityImages}")
                                    holder.view.findViewById<RelativeLayout>(R.id.black_quantity)?.visibility = View.VISIBLE
                                    holder.view.findViewById<LinearLayout>(R.id.info_quantity_extra)?.visibility = View.VISIBLE
                                }else{
                                    holder.view.findViewById<LinearLayout>(R.id.info_quantity_extra)?.visibility = View.GONE
                                    holder.view.findViewById<RelativeLayout>(R.id.black_quantity)?.visibility = View.GONE
                                }
                                // Holders are recycled, so these views are made visible again
                                // after a one or two image post may have hidden them, and the
                                // second image takes the third's height again after a two image
                                // post set it to wrap its content.
                                val layoutParams = holder.view.findViewById<ImageView>(R.id.second_image)?.layoutParams
                                // Needs third_container in the layout, because the !! throws when
                                // it is missing.
                                layoutParams?.height = holder.view.findViewById<CardView>(R.id.third_container)!!.layoutParams.height
                                holder.view.findViewById<ImageView>(R.id.second_image)?.setLayoutParams(layoutParams)
                                holder.view.findViewById<CardView>(R.id.main_image)?.visibility = View.VISIBLE
                                holder.view.findViewById<LinearLayout>(R.id.second_container)?.visibility = View.VISIBLE
                                holder.view.findViewById<CardView>(R.id.third_container)?.visibility = View.VISIBLE
                                // Loads the first image with caching of both source and
                                // transformed data; the avatar placeholder covers any image left
                                // over from a recycled row.
                                GlideApp.with(context)
                                    .load(mainImage)
                                    .transition(DrawableTransitionOptions.with(
                                        DrawableAlwaysCrossFadeFactory()
                                    ))
                                    .placeholder(R.drawable.avatar)
                                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                                    .into(holder.view.findViewById(R.id.main_imageview))
                                GlideApp.with(context)
                                    .load(secondImage)
                                    .transition(DrawableTransitionOptions.with(
                                        DrawableAlwaysCrossFadeFactory()
                                    ))
                                    .placeholder(R.drawable.avatar)
                                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                                    .into(holder.view.findViewById(R.id.second_image))
                                GlideApp.with(context)
                                    .load(tertiaryImage)
                                    .transition(DrawableTransitionOptions.with(
                                        DrawableAlwaysCrossFadeFactory()
                                    ))
                                    .placeholder(R.drawable.avatar)
                                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                                    .into(holder.view.findViewById(R.id.third_inner_image))
                            }
                            // Exactly two sources: the first two slots are filled and the third
                            // container is hidden.
                            quantityImages>1->{
                                val mainImage:String
                                val secondImage:String
                                if(post.source!!.get(0).localPath!=null) {
                                    mainImage = "${post.source!!.get(0).localPath}"
                                    secondImage = "${post.source!!.get(1).localPath}"
                                }else{
                                    mainImage ="${post.source!!.get(0).remotePath}"
                                    secondImage = "${post.source!!.get(1).remotePath}"
                                }
                                // with only two images the second one wraps its content
                                val layoutParams = holder.view.findViewById<ImageView>(R.id.second_image)?.layoutParams
                                // Uses WRAP_CONTENT in place of the third slot's fixed height,
                                // since the third slot is hidden.
                                layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                                holder.view.findViewById<ImageView>(R.id.second_image)?.setLayoutParams(layoutParams)
                                holder.view.findViewById<LinearLayout>(R.id.second_container)?.visibility = View.VISIBLE
                                holder.view.findViewById<CardView>(R.id.third_container)?.visibility = View.GONE
                                GlideApp.with(context)
                                    .load(mainImage)
                                    .transition(DrawableTransitionOptions.with(
                                        DrawableAlwaysCrossFadeFactory()
                                    ))
                                    .placeholder(R.drawable.avatar)
                                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                                    .into(holder.view.findViewById(R.id.main_imageview))
                                GlideApp.with(context)
                                    .load(secondImage)
                                    .transition(DrawableTransitionOptions.with(
                                        DrawableAlwaysCrossFadeFactory()
                                    ))
                                    .placeholder(R.drawable.avatar)
                                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                                    .into(holder.view.findViewById(R.id.second_image))
                            }
                            else->{
                                // Expects at least one source: a list of size 0 or 1 lands here,
                                // and get(0) throws on an empty list.
                                var mainImage:String
                                if(post.source!!.get(0).localPath!=null) {
                                    mainImage = "${post.source!!.get(0).localPath}"
                                }else{
                                    mainImage = "${post.source!!.get(0).remotePath}"
                                }
                                GlideApp.with(context)
                                    .load(mainImage)
                                    .transition(DrawableTransitionOptions.with(
                                        DrawableAlwaysCrossFadeFactory()
                                    ))
                                    .placeholder(R.drawable.avatar)
                                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                                    .into(holder.view.findViewById(R.id.main_imageview))
                                // Hides both extra containers, so a recycled holder does not keep
                                // images from an earlier multi-image post.
                                holder.view.findViewById<LinearLayout>(R.id.second_container)?.visibility = View.GONE
                                holder.view.findViewById<CardView>(R.id.third_container)?.visibility = View.GONE
                            }
                        }
                    }
                }
            }
            //this is a text type post
            Post.TYPE_TEXT->{
                // For a text post, this hides container_text; the post's text itself is shown by
                // text_main after the when.
                holder.view.findViewById<LinearLayout>(R.id.container_text)?.visibility = View.GONE
            }
            //this is a video type post
            Post.TYPE_VIDEO->{
                // The thumbnail comes only from the first source and has no placeholder, so a
                // recycled row may briefly show the previous post's thumbnail.
                GlideApp.with(context)
                    .load(post.source!!.get(0).thumnail)
                    .transition(DrawableTransitionOptions.with(
                        DrawableAlwaysCrossFadeFactory()
                    ))
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(holder.view.findViewById<ImageView>(R.id.thumnail))
                // A new listener is set on every bind, so a recycled holder opens the post bound
                // last and not one it showed before.
                holder.view.findViewById<ImageView>(R.id.thumnail).setOnClickListener(object:View.OnClickListener{
                    override fun onClick(v:View) {
                        val intent = Intent(context,ViewVideoActivity::class.java)
                        // putExtra takes the Post only as Serializable or Parcelable, so Post must
                        // implement one of them.
                        intent.putExtra("post",post)
                        context.startActivity(intent)
                    }
                })
            }
            //this is a change profile picture type post
            Post.TYPE_PHOTO_CHANGE->{
                // The layout must contain banner, because the !! on the banner load below throws
                // if it is missing.
                val transitionView = holder.view.findViewById<ImageView>(R.id.banner)
                // A detached 500 by 500 ImageView serves only as Glide's target; the listener
                // copies the loaded drawable into user_image.
                val imageView = ImageView(context)
                imageView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                imageView.layoutParams.height = 500
                imageView.layoutParams.width = 500
                // The later diskCacheStrategy(ALL) call replaces the RESOURCE strategy set in
                // apply, because Glide keeps the last value set for an option.
                GlideApp.with(context).load(post.user?.profile_url).apply(
                    RequestOptions().diskCacheStrategy(
                        DiskCacheStrategy.RESOURCE
                    )
                ).transition(
                    DrawableTransitionOptions.with(
                        DrawableAlwaysCrossFadeFactory()
                    )
                ).diskCacheStrategy(
                    DiskCacheStrategy.ALL
                ).placeholder(R.drawable.avatar).listener(object: RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // If the load fails, user_image falls back to the avatar drawable, so it
                        // never keeps a picture from an earlier post.
                        holder.view.findViewById<CircleImageView>(R.id.user_image)?.setImageDrawable(context.getDrawable(R.drawable.avatar))
                        // Returning false lets Glide go on to its own handling, such as putting
                        // the error or placeholder into the target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Copies the loaded picture into the circular view; returning false still
                        // lets Glide set it on the detached target.
                        holder.view.findViewById<CircleImageView>(R.id.user_image)?.setImageDrawable(resource)
                        return false
                    }


                }).into(imageView)
                // The banner skips the memory cache and caches only the decoded resource on disk,
                // so each bind reads it from disk or the network.
                GlideApp.with(context).load(post.user?.banner).apply(
                    RequestOptions().diskCacheStrategy(
                        DiskCacheStrategy.RESOURCE
                    ).skipMemoryCache(true)
                ).transition(
                    DrawableTransitionOptions.with(
                        DrawableAlwaysCrossFadeFactory()
                    )
                ).diskCacheStrategy(
                    DiskCacheStrategy.RESOURCE
                ).skipMemoryCache(
                    true
                ).listener(object:RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Sets the drawable straight away; Glide then also delivers it to the same
                        // view, because false is returned.
                        transitionView?.setImageDrawable(resource)
                        return false
                    }

                }).into(transitionView!!)
            }
        }
        // The steps from here on run for every type, so every row layout must provide these ids;
        // most of the lookups below have no null check and throw if an id is missing.
        GlideApp.with(context)
            .load(post.user?.profile_url)
            .transition(DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory()))
            .placeholder(R.drawable.avatar)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(holder.view.findViewById<ImageView>(R.id.profile_picture))
        // A null user or user name sets empty text.
        holder.view.findViewById<TextView>(R.id.name_user).setText(post.user?.user_name)
        // date_mobile holds Date().toString() text, which the Date(String) constructor parses
        // back.
        val formThis = Date(post.date_mobile)
        // Uses a short date style and a medium time style in the device's default locale.
        val dateToStringFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.MEDIUM)
        val dateToString = dateToStringFormat.format(formThis)
        // dateToString is used as the format pattern. With no % specifiers in it, the result
        // equals dateToString and formThis is ignored.
        val date = String.format(dateToString,formThis)
        holder.view.findViewById<TextView>(R.id.date).setText(date)
        // Sets visibility in both directions, because a recycled row may have hidden text_main for
        // an earlier post without text.
        if(post.text!=null){
            holder.view.findViewById<TextView>(R.id.text_main).visibility = View.VISIBLE
            holder.view.findViewById<TextView>(R.id.text_main).setText("${post.text}")
        }else{
            holder.view.findViewById<TextView>(R.id.text_main).visibility = View.GONE
        }
        // Removes container_reaction from the holder on its first bind. On later binds
        // findViewById returns null for it, so removing it again does nothing.
        holder.view.findViewById<LinearLayout>(R.id.container_meta_data)?.removeView(holder.view.findViewById<LinearLayout>(R.id.container_reaction))
        // Opens the profile of this post's user. As with the video listener, it is replaced on
        // every bind so it follows the current post.
        holder.view.findViewById<CardView>(R.id.container_profile).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(context,ViewProfileActivity::class.java)
                // The user extra has to be Serializable or Parcelable, the same as the post extra.
                intent.putExtra("user",post.user)
                context.startActivity(intent)
            }
        })
        // Every layout must contain options, because this lookup has no null check.
        holder.view.findViewById<ImageView>(R.id.options).visibility = View.GONE
        // Already null after the removal above, so the safe call makes this a no-op in that case.
        holder.view.findViewById<LinearLayout>(R.id.container_reaction)?.visibility = View.GONE
    }
    /**
     * Returns the post's type, or gallery when it is null, and onCreateViewHolder uses this value
     * to pick the layout. For example, a post with a null type gets feed_item_gallery, and
     * onBindViewHolder then stores gallery as its type.
     */
    override fun getItemViewType(position: Int): Int {
        return if(listOfPost.get(position).type!=null){
            listOfPost.get(position).type!!
        }else{
            Post.TYPE_GALLERY
        }
    }
}
