/*
 * Composes and uploads a text-only post. onCreate reads the stored user from LocalHelper and shows
 * its name and avatar. It then wires the send button, which turns non-empty text into a TYPE_TEXT
 * Post and sends it through ServerHelper.postUser. On success the post, now carrying the server's
 * _id, is appended to the locally saved list, and showSuccessFragment opens a bottom sheet and
 * broadcasts a feed update. The activity is that sheet's OnConfirmUpload listener, so its onExit
 * closes the screen.
 */
package com.quatafen.book_reader.ui

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.pedant.SweetAlert.SweetAlertDialog
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.quatafen.book_reader.Constants
import com.quatafen.book_reader.DrawableAlwaysCrossFadeFactory
import com.quatafen.book_reader.OnConfirmUpload
import com.quatafen.book_reader.R
import com.quatafen.book_reader.fragments.bottomsheets.SuccessUploadFragment
import com.quatafen.book_reader.helpers.LocalHelper
import com.quatafen.book_reader.helpers.ServerHelper
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.models.TypeSuccessUpload
import com.quatafen.book_reader.models.User
import com.quatafen.book_reader.tools.GlideApp

import java.util.Date

class WritePostActivity:AppCompatActivity(), OnConfirmUpload {
    /**
     * Filled once in onCreate from LocalHelper; when it is null, the shown name and the post's
     * user are null too.
     */
    var client:User? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_write_post)
        val helper = LocalHelper(this)
        client = helper.client
        findViewById<TextView>(R.id.name_user)?.text = client?.user_name
        // Off-screen target; the listener copies the loaded avatar into user_image
        val view = ImageView(this)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        // These fixed sizes replace WRAP_CONTENT, so Glide has concrete dimensions for a view that
        // is never laid out.
        view.layoutParams.height = 500
        view.layoutParams.width = 500
        // The later diskCacheStrategy(ALL) call replaces the RESOURCE value set through apply,
        // because the last setting on the builder wins.
        GlideApp.with(this)
            .load(client?.profile_url)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
            .transition(DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory()))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(resources.getDrawable(R.drawable.avatar))
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean,
                ): Boolean {
                    // On failure the default avatar goes straight into user_image; returning false
                    // leaves Glide's normal handling of the off-screen target in place.
                    findViewById<ImageView>(R.id.user_image)?.setImageDrawable(resources.getDrawable(R.drawable.avatar))
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean,
                ): Boolean {
                    // Returning false still lets Glide deliver the drawable to the off-screen
                    // view, while user_image gets it here.
                    findViewById<ImageView>(R.id.user_image)?.setImageDrawable(resource)
                    return false
                }
            }).into(view)



        findViewById<TextView>(R.id.name_user)?.text = client?.user_name
        findViewById<TextView>(R.id.next_button)?.setOnClickListener {
            // Empty input never reaches the server, and the else branch marks the field instead;
            // whitespace-only text counts as non-empty.
            if(findViewById<EditText>(R.id.edit_text)!!.text.length > 0){
                val text = findViewById<EditText>(R.id.edit_text)?.text.toString()
                val post = Post()
                post.user = client
                post.date_mobile = Date().toString()
                post.text = text
                post.type = Post.TYPE_TEXT
                // Hiding the button blocks a second send while the request is pending.
                findViewById<TextView>(R.id.next_button)?.visibility = View.GONE
                ServerHelper.postUser(post, {
                    // Copying the server's _id makes the saved copy match the server record.
                    post._id = it._id
                    var savedPosts = ArrayList<Post>()
                    // A null result means nothing is saved yet, so a new list starts; with two
                    // saved posts the list becomes three and is written back whole.
                    if(helper.getPostSaved() != null){
                        savedPosts = helper.getPostSaved()!!
                    }
                    savedPosts.add(post)
                    helper.setPostSaved(savedPosts)
                    showSuccessFragment(TypeSuccessUpload.TEXT_UPLOAD)

                },{
                    Log.e("UPLOAD VIDEO","ERROR $it")
                    // The button comes back so the user can send the post again.
                    findViewById<TextView>(R.id.next_button)?.visibility = View.VISIBLE
                    SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Oops...")
                        .setContentText(it)
                        .show()
                })
            }else{
                findViewById<EditText>(R.id.edit_text)?.error = "Se necesita texto"
            }
        }
        findViewById<ImageView>(R.id.exit_button)?.setOnClickListener {
            finish()
        }
    }

    /**
     * Passes the upload type as a Serializable under "type_upload" and registers this activity for
     * onExit. It then broadcasts LOCAL_BROADCAST_UPDATE_FEED to receivers in this process.
     */
    fun showSuccessFragment(typeUpload: TypeSuccessUpload) {
        val successUploadFragment = SuccessUploadFragment()
        val bundle = Bundle()
        bundle.putSerializable("type_upload",typeUpload)
        successUploadFragment.arguments = bundle
        successUploadFragment.setListener(this)
        successUploadFragment.show(supportFragmentManager, "success")
        Log.e("WRITE POST","SENDING LOCALBROADCAST")
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(Constants.LOCAL_BROADCAST_UPDATE_FEED))
    }

    /**
     * finishAfterTransition plays any exit transition before closing.
     */
    override fun onExit() {
        finishAfterTransition()
    }


}
