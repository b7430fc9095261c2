/*
 * Shows a list of Resource items as upload rows. Each row gets a progress bar and a percent label
 * from the item's percentage, a preview image that Glide decodes from the item's local path, and a
 * ready container shown only at 100 percent. onCreateViewHolder inflates item_loading_image for
 * each new holder, and onBindViewHolder refills it for whichever item the position now points to.
 * The row tag and the ID captured by the Glide target tie each late image delivery to the item the
 * row still shows.
 */
package com.quatafen.book_reader.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.quatafen.book_reader.R
import com.quatafen.book_reader.models.Resource
import com.quatafen.book_reader.tools.GlideApp

/**
 * The adapter keeps a reference to the caller's list rather than a copy, so getItemCount and
 * binding see any change made to it.
 */
class UploadAdapter(private val context: Context, private val list : ArrayList<Resource>): RecyclerView.Adapter<UploadViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UploadViewHolder {
        val li = LayoutInflater.from(parent.context).inflate(R.layout.item_loading_image, parent, false)
        return UploadViewHolder(li)
    }

    override fun getItemCount(): Int {
        return  list.size;
    }

    override fun onBindViewHolder(holder: UploadViewHolder, position: Int) {
        val resource : Resource = list[position]
        val progressBar : ProgressBar = holder.view.findViewById(R.id.progress_bar)
        progressBar.setProgress(resource.percentage);

        // The image view is looked up again when the drawable arrives. If the row has no
        // image_to_upload view, or the row was bound to another item meanwhile (its tag holds the
        // ID of the item it shows), the drawable is dropped.
        holder.view.tag = resource.ID
        val targetGlide = object : SimpleTarget<Drawable>()
        {
            // The ID is captured when the request starts, so the later comparison checks against
            // the item this bind was for, not against whatever the row shows by then.
            val id = resource.ID
            override fun onResourceReady(
                resource: Drawable,
                transition: Transition<in Drawable>?
            ) {
                val i : ImageView? = holder.view.findViewById(R.id.image_to_upload)
                if ( i != null && holder.view.tag == id ){
                    i.setImageDrawable(resource)
                }
            }
        }

        // Disk and memory caching are both off, so every bind reads and decodes the file at
        // localPath again instead of reusing an earlier result.
        GlideApp.with(context)
            .load(resource.localPath)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .dontAnimate()
            .into(targetGlide)

        val percentage = resource.percentage
        val percentageText : TextView  = holder.view.findViewById(R.id.percent)
        percentageText.text = percentage.toString() + "%";
        // Only exactly 100 shows the ready container, and any other value hides it. Both branches
        // set visibility because a recycled row may still carry the state of its previous item.
        if ( percentage == 100)
        {
            val container : RelativeLayout = holder.view.findViewById(R.id.container_ready)
            container.visibility = View.VISIBLE
        }
        else
        {
            val container : RelativeLayout = holder.view.findViewById(R.id.container_ready)
            container.visibility = View.GONE
        }

    }
}
