/*
 * Binds a list of Comment objects to item_comment rows in a RecyclerView. Each row shows either a
 * text message or a photo, depending on the comment type, plus the author's name and avatar loaded
 * through GlideApp, a formatted timestamp, and either interaction controls or a loading area.
 * onBindViewHolder looks up views by id on every bind and sets the visibility of each toggled view
 * in both branches, because holders are recycled across positions. The adapter reads the caller's
 * list directly, so changes to that list appear only after the adapter is notified.
 */
package com.quatafen.book_reader.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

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
import com.quatafen.book_reader.models.Comment
import com.quatafen.book_reader.tools.GlideApp

import de.hdodenhof.circleimageview.CircleImageView

import java.text.DateFormat
import java.util.Date

/**
 * context is used for every Glide request and for looking up the fallback avatar drawable.
 */
class CommentAdapter constructor(
    val list: ArrayList<Comment>,
    val context: Context
) :
    RecyclerView.Adapter<CommentViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_comment, parent, false)
        return CommentViewHolder(v)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(
        holder: CommentViewHolder,
        position: Int
    ) {
        val comment = list[position]
        // Photo comments hide the text view and show the image; any other type, including null,
        // takes the text branch.
        if (comment.type != null && comment.type == Comment.TYPE_PHOTO) {
            holder.view.findViewById<TextView>(R.id.message).visibility = View.GONE
            holder.view.findViewById<ImageView>(R.id.image_view).visibility = View.VISIBLE
            // A non-null local value wins; source is read only when local is null.
            val image_url = if (comment.local != null) {
                comment.local!!
            } else {
                comment.source!!
            }
            // Every photo load cross-fades, even memory-cache hits, and caches both the original
            // data and the decoded resources on disk.
            GlideApp.with(context)
                .load(image_url)
                .transition(
                    DrawableTransitionOptions.with(
                        DrawableAlwaysCrossFadeFactory()
                    )
                )
                .apply(
                    RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                )
                .into(holder.view.findViewById(R.id.image_view))
        } else {
            holder.view.findViewById<TextView>(R.id.message).visibility = View.VISIBLE
            holder.view.findViewById<ImageView>(R.id.image_view).visibility = View.GONE
            holder.view.findViewById<TextView>(R.id.message).text = comment.text
        }
        // When user is null, the name and avatar views are not touched, so they keep whatever this
        // holder showed before.
        comment.user?.let {
            holder.view.findViewById<TextView>(R.id.name_user).text = it.user_name
            Log.e("COMMENT ADAPTER", "PROFILE URL ${it.profile_url}")
            GlideApp.with(context)
                .load(it.profile_url)
                .apply(
                    RequestOptions().diskCacheStrategy(
                        DiskCacheStrategy.RESOURCE
                    )
                )
                .transition(
                    DrawableTransitionOptions.with(
                        DrawableAlwaysCrossFadeFactory()
                    )
                )
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.avatar)
                .listener(object : RequestListener<Drawable?> {
                    // On failure the avatar drawable is set directly; returning false still lets
                    // Glide run its own failure handling on the target.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.view.findViewById<CircleImageView>(R.id.profile_picture)?.setImageDrawable(
                            context.resources?.getDrawable(R.drawable.avatar)
                        )
                        return false
                    }

                    // Sets the loaded drawable itself; returning false also lets Glide deliver the
                    // drawable to the target with the cross-fade transition.
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.view.findViewById<CircleImageView>(R.id.profile_picture)
                            ?.setImageDrawable(
                                resource
                            )
                        return false
                    }

                })
                .into(holder.view.findViewById(R.id.profile_picture))
        }
        // Uses the default locale, with a SHORT date and a MEDIUM time; comment.date holds
        // Date().toString() text, which Date(String) parses back.
        val dateFormat =
            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
        val netDate = Date(comment.date)
        val datePost = dateFormat.format(netDate)
        // The formatted text is used as a format pattern with netDate as its argument; text with
        // no % specifier, such as "3/4/21 10:05:30 AM", comes out unchanged.
        holder.view.findViewById<TextView>(R.id.date).text = String.format(datePost, netDate)

        // While isUploading is true, the interaction container is hidden and the loading container
        // shown. The ?. calls skip either container if the inflated layout lacks it.
        if (comment.isUploading) {
            holder.view.findViewById<LinearLayout>(R.id.container_interacion)?.visibility = View.GONE
            holder.view.findViewById<LinearLayout>(R.id.container_loading)?.visibility = View.VISIBLE
        } else {
            holder.view.findViewById<LinearLayout>(R.id.container_interacion)?.visibility = View.VISIBLE
            holder.view.findViewById<LinearLayout>(R.id.container_loading)?.visibility = View.GONE
        }
    }
}
