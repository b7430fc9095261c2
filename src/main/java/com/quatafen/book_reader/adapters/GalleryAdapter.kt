/*
 * Shows a list of Resource items as gallery cells: it loads each item's local file with Glide,
 * shows a radio button for selection and a duration badge for videos. onCreateViewHolder gives the
 * image a fixed size and small margins when the thumbnail flag is set. onBindViewHolder builds the
 * load request, adds center crop for thumbnails and sets the click handler. In selectable mode a
 * tap flips the item's isSelected in the shared list and reports the position to onImageSelected
 * or onImageRemove; otherwise every tap calls onImageSelected.
 */
package com.quatafen.book_reader.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.book_reader.R
import com.quatafen.book_reader.models.Resource
import com.quatafen.book_reader.tools.GlideApp
import kotlinx.android.synthetic.main.item_gallery.view.*

class GalleryAdapter(
    val context: Context,
    private val list: ArrayList<Resource>,
    private var isForThumnail: Boolean,
    var isSelectable: Boolean,
    private var onImageSelected: (position: Int) -> Unit,
    private var onImageRemove: (position: Int) -> Unit
) :
    RecyclerView.Adapter<GalleryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_gallery, parent, false)

        if (isForThumnail) {
            val imageView = view.findViewById<ImageView>(R.id.image)
            val params = imageView.layoutParams
            // The cast assumes the image's parent gives it margin layout params; the margins are
            // raw pixels, while the height and width come from dimension resources.
            val marginLayoutParams = imageView.layoutParams as ViewGroup.MarginLayoutParams
            marginLayoutParams.bottomMargin = 2
            marginLayoutParams.topMargin = 2
            marginLayoutParams.leftMargin = 2
            marginLayoutParams.rightMargin = 2
            params.height = context.resources.getDimensionPixelSize(R.dimen.item_height)
            params.width = context.resources.getDimensionPixelSize(R.dimen.item_width)
        }

        return GalleryViewHolder(
            view
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
        val item = list[position]

        // The request is only built here and is started at the into call below, so the centerCrop
        // added for thumbnails still applies to this load.
        val imageRequest = GlideApp.with(context)
            .load(item.localPath)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))

        if (isSelectable) {
            holder.view.radio_button.visibility = View.VISIBLE
        } else {
            holder.view.radio_button.visibility = View.GONE
            Log.e("GALLERY ADAPTER", " IS GONE")
        }

        // isSelected and isVideo must be non-null on every item, because the !! throws a
        // NullPointerException otherwise.
        holder.view.radio_button.isChecked = item.isSelected!!

        if (isForThumnail) {
            imageRequest.centerCrop()
        }

        if (item.isVideo!!) {
            holder.view.container_video?.visibility = View.VISIBLE

            // duration is stored in milliseconds
            val duration = item.duration?.toLong()
            duration?.let {
                // With 125000 ms, the total is 125 s, so minutes is 2 and remainingSeconds is 5,
                // shown as "2:5" with no zero padding.
                val minutes = it / 1000 / 60
                val remainingSeconds = it / 1000 % 60
                holder.view.container_video?.findViewById<TextView>(R.id.container_duration)?.text =
                    "$minutes:$remainingSeconds"
            }
        } else {
            holder.view.container_video?.visibility = View.GONE
        }

        imageRequest.into(holder.view.image)

        // The listener captures this bind's item and position; binding the holder again replaces
        // the listener.
        holder.view.image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (isSelectable) {
                    // This changes the list element itself; the radio button's checked state only
                    // reflects it when the cell is bound again.
                    item.isSelected = !item.isSelected!!

                    Log.e("GALLERY ADAPTER", "IS ACTIVATED? " + item.isSelected!!)

                    if (item.isSelected!!) {
                        onImageSelected(position)
                    } else {
                        onImageRemove(position)
                    }

                } else {
                    onImageSelected(position)
                }
            }
        })
    }
}
