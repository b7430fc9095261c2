/*
 * Lists users as search rows, each with the user's name, the lema text, and a round profile photo
 * that Glide loads from profile_url with the avatar drawable as placeholder. The lema view is
 * hidden when the value is null. Glide's listener sets the photo itself on both failure and
 * success, but it returns false, so Glide also applies its own result to the same view given to
 * into. Tapping a row's container starts ViewProfileActivity with the bound User under the "user"
 * extra.
 */
package com.quatafen.book_reader.adapters

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.quatafen.book_reader.models.User
import com.quatafen.book_reader.tools.GlideApp
import com.quatafen.book_reader.ui.ViewProfileActivity

import de.hdodenhof.circleimageview.CircleImageView

class UserAdapter(val context: Context
                  , val list: ArrayList<User>)
    : RecyclerView.Adapter<UserViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val li = LayoutInflater.from(parent.context).inflate(R.layout.item_layout_user_search, parent, false)
        return UserViewHolder(li)
    }


    override fun getItemCount(): Int {
        return  list.size;
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = list[position]
        val name : TextView = holder.view.findViewById(R.id.name)
        name.text = user.user_name

        // Null hides the lema view and any non-null value shows it. Both branches set visibility
        // so a recycled row does not keep the last item's state.
        if ( user.lema == null)
        {
            val lema : TextView = holder.view.findViewById(R.id.lema)
            lema.visibility = View.GONE
        }
        else
        {
            val lema : TextView = holder.view.findViewById(R.id.lema)
            lema.visibility = View.VISIBLE
        }
        // The text is set in every case, so a null lema also clears the text left from the row's
        // previous user.
        val lema : TextView = holder.view.findViewById(R.id.lema)
        lema.text = user.lema

        Log.e("ADAPTER","URL TO LOAD " + user.profile_url)
        GlideApp.with(context)
            .load(user.profile_url)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .transition(DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory()))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.avatar)
            .listener(object : RequestListener<Drawable>{
                // On failure the avatar drawable is set directly on the photo view, and a missing
                // view just skips that step. Returning false leaves Glide free to run its own
                // failure handling on the target as well.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {

                    Log.e("USER ADAPTER","IMAGE FAILED")
                  val c : CircleImageView? = holder.view.findViewById(R.id.photo)
                    if ( c != null)
                    {
                        c.setImageDrawable(context.resources.getDrawable(R.drawable.avatar))
                    }
                    return false

                }

                // The photo view is looked up again from the holder, so the drawable goes to the
                // row as it is now, and a missing view simply skips the manual set.
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {

                    val c : CircleImageView? = holder.view.findViewById(R.id.photo)
                    if ( c != null)
                    {
                        c.setImageDrawable(resource)

                    }
                    Log.e("USER ADAPTER","IMAGE SET UP")
                    return false
                }

            })

            .into(holder.view.findViewById<CircleImageView>(R.id.photo))

        // A new listener is attached on every bind, replacing the one from the row's previous
        // user, so a tap always opens the user bound last.
        val container : LinearLayout = holder.view.findViewById(R.id.container)
        container.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val i = Intent(context,ViewProfileActivity::class.java)
                // putExtra only compiles here because User is Parcelable or Serializable, and
                // ViewProfileActivity must read it back under the same "user" key.
                i.putExtra("user",user)
                context.startActivity(i)
            }
        })

    }
}
