/*
 * Shows suggested video posts as rows with a thumbnail, a title and the post's date_mobile. The
 * thumbnail is the first source entry's thumnail, loaded by Glide with full disk caching and a
 * cross-fade. Tapping the image starts ViewVideoActivity with the Post under the "post" extra. The
 * title is the post text, or, when that text is null or empty, a label built from the poster's
 * user name.
 */
package com.quatafen.book_reader.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.quatafen.book_reader.DrawableAlwaysCrossFadeFactory
import com.quatafen.book_reader.R
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.tools.GlideApp
import com.quatafen.book_reader.ui.ViewVideoActivity

class VideoSuggestionAdapter(private val list : ArrayList<Post>
                             , var context: Context) : RecyclerView.Adapter<VideoSuggestionHolder>()  {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoSuggestionHolder {
        val li = LayoutInflater.from(parent.context).inflate(R.layout.item_video_suggestion, parent, false)
        return VideoSuggestionHolder(li)
    }

    override fun getItemCount(): Int {
        return  list.size;
    }

    override fun onBindViewHolder(holder: VideoSuggestionHolder, position: Int) {
        val post: Post = list[position]

        // Binding needs post.source to be non-null with at least one entry whose thumnail is
        // non-null; otherwise the !! or the index lookup throws during bind.
        GlideApp.with(context)
            .load(post.source!![0].thumnail!!)
            .transition(DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory()))
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(holder.view.findViewById<ImageView>(R.id.image))

        // A fresh listener per bind captures this position's post, replacing the one a recycled
        // row held for its earlier item.
        holder.view.findViewById<ImageView>(R.id.image)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val intent = Intent(context,ViewVideoActivity::class.java)
                intent.putExtra("post",post)
                context.startActivity(intent)
            }

        })

        // Text "abc" gives the title "abc". Null or empty text with user name "reader" gives
        // "Video de reader", and a null user gives "Video de null". Both branches set the date the
        // same way.
        if ( post.text != null && post.text!!.length > 0)
        {
            val title : TextView = holder.view.findViewById(R.id.title)
            title.text = post.text

            val date : TextView = holder.view.findViewById(R.id.date)
            date.text = post.date_mobile
        }
        else
        {
            val title : TextView = holder.view.findViewById(R.id.title)
            title.text = "Video de ${post.user?.user_name}"

            val date : TextView = holder.view.findViewById(R.id.date)
            date.text = post.date_mobile
        }
    }
}
