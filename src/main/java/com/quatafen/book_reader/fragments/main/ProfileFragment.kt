/*
 * Fills the profile screen from the client stored in LocalHelper and places a PostFragment in
 * container_posts. Changing the picture runs as a chain of callbacks: the gallery picker, then
 * onActivityResult, then path resolution, then FirebaseHelper.uploadMedia. After that come
 * ServerHelper.updateUserInfo, the local save and bindClient. localHelper has to be set in
 * onViewCreated before bindClient or onActivityResult use it.
 */
package com.quatafen.book_reader.fragments.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.book_reader.FragmentListener
import com.quatafen.book_reader.MediaUpload
import com.quatafen.book_reader.R
import com.quatafen.book_reader.fragments.users.PostFragment
import com.quatafen.book_reader.helpers.FirebaseHelper
import com.quatafen.book_reader.helpers.LocalHelper
import com.quatafen.book_reader.helpers.ServerHelper
import com.quatafen.book_reader.tools.GlideApp
import com.quatafen.book_reader.tools.Tools
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File

/**
 * Sent with the picker intent and checked in onActivityResult to recognise its result.
 */
const val REQUEST_CODE_GALLERY = 12

/**
 * The signed-in client's own profile: picture, name, secondary id and posts. Tapping the picture
 * picks a new one from the gallery and uploads it.
 */
class ProfileFragment : Fragment() {
    /**
     * While this is null, tapping logout does nothing.
     */
    var listener: FragmentListener? = null
    lateinit var localHelper: LocalHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        localHelper = LocalHelper(activity!!)
        bindClient()
        view.findViewById<Button>(R.id.logout)?.setOnClickListener { listener?.onLogout() }
        view.findViewById<CircleImageView>(R.id.profile_picture)?.setOnClickListener {
            val gallery = Intent(Intent.ACTION_PICK)
            gallery.type = "image/*"
            startActivityForResult(gallery, REQUEST_CODE_GALLERY)
        }
        // Without an "_id" argument PostFragment lists the client's own posts.
        childFragmentManager.beginTransaction().replace(R.id.container_posts, PostFragment()).commit()
    }

    /**
     * Reads the client again on each call, so after setClient it shows the new picture URL. Until
     * that picture loads, the avatar drawable is shown.
     */
    private fun bindClient() {
        val client = localHelper.client
        view?.findViewById<TextView>(R.id.name_profile)?.text = client?.user_name
        view?.findViewById<TextView>(R.id.sub_id)?.text = client?.secondary_id
        view?.findViewById<CircleImageView>(R.id.profile_picture)?.let {
            GlideApp.with(this).load(client?.profile_url)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .placeholder(R.drawable.avatar)
                .into(it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Results for other request codes are ignored, and so are picks that return no URI, such
        // as a cancelled picker.
        if (requestCode != REQUEST_CODE_GALLERY || uri == null) return
        // If the URI cannot be resolved to a file path, the upload is not attempted.
        val path = Tools.getPath(uri, activity!!) ?: return
        FirebaseHelper.uploadMedia(File(path), object : MediaUpload {
            // Upload progress is not shown.
            override fun onLoading(percentage: Int) {}

            override fun onMediaUpload(url: String) {
                // The client is read again when the upload finishes; if no client is stored, the
                // new URL is dropped.
                val client = localHelper.client ?: return
                client.profile_url = url
                ServerHelper.updateUserInfo(client) {
                    // The local copy is saved and the screen redrawn only inside the server update
                    // callback.
                    localHelper.setClient(client)
                    bindClient()
                }
            }

            // When the upload fails, the current picture stays as it is.
            override fun onError(error: String) {}
        }, "png")
    }
}
