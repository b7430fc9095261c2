/*
 * Shows the comments of the Post passed as the "post" extra and lets the user add text or photo
 * comments. New comments go into the shared list at once and are then sent through FirebaseHelper.
 * A text watcher keeps isPostingComment and the status_comment icon in step with edit_text, and a
 * status_comment tap sends only when that flag is set. A photo passes through a galler_camera tap,
 * the storage permission check, a gallery pick, onActivityResult, a path lookup, compression and
 * upload, and is then attached to the post. Each send's callback clears isUploading on its comment
 * and redraws the whole list.
 */
package com.quatafen.book_reader.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import cn.pedant.SweetAlert.SweetAlertDialog

import com.quatafen.book_reader.MediaUpload
import com.quatafen.book_reader.R
import com.quatafen.book_reader.adapters.CommentAdapter
import com.quatafen.book_reader.fragments.main.REQUEST_CODE_GALLERY
import com.quatafen.book_reader.helpers.FirebaseHelper
import com.quatafen.book_reader.helpers.LocalHelper
import com.quatafen.book_reader.models.Comment
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.models.User
import com.quatafen.book_reader.tools.Tools

import id.zelory.compressor.Compressor

import kotlinx.android.synthetic.main.activity_comment.*

import java.io.File
import java.util.Date

class CommentActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any listener is registered, so every later use finds it initialised.
     */
    lateinit var adapter : CommentAdapter
    var user : User? = null
    /**
     * True while edit_text holds at least one character, and the status_comment tap posts only
     * then.
     */
    var isPostingComment = false
    /**
     * Stays null if the intent has no "post" extra, and then the !! in onCreate throws.
     */
    var post : Post? = null
    /**
     * CommentAdapter gets this same instance, so each change here is followed by a notify call.
     */
    var list  = arrayListOf<Comment>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment)
        post = intent.getParcelableExtra<Post>("post")
        val localHelper = LocalHelper(this)
        user = localHelper.client
        adapter = CommentAdapter(list, this)
        list_comments?.adapter = adapter
        list_comments?.layoutManager = LinearLayoutManager(this)

        // Fetched comments are appended, so a comment posted before this callback arrives stays
        // above them.
        FirebaseHelper.getCommentsFromPost(post!!) {
            comments ->
            list.addAll(comments)
            adapter.notifyDataSetChanged()
        }



        edit_text?.addTextChangedListener( object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reads the field rather than s, and the !! throws if edit_text or its text is
                // null.
                val length = edit_text?.text?.length!!
                Log.e("COMMENT ACTIVIRY", "LENGTH " + length)

                // Typing "a" gives a length of 1 and the send icon. Deleting it gives 0 and brings
                // back the emoticon.
                if (length > 0) {
                    isPostingComment = true
                    status_comment?.setImageDrawable(resources.getDrawable(R.drawable.ic_send_black_24dp))
                }
                else {
                    isPostingComment = false
                    status_comment?.setImageDrawable(resources.getDrawable(R.drawable.ic_insert_emoticon_black_24dp))
                }


            }

        })

        status_comment?.setOnClickListener( object: View.OnClickListener {
            override fun onClick(v: View?) {

                if (isPostingComment) {
                    val comment = Comment()
                    comment.type = Comment.TYPE_TEXT
                    // Stored as the text of Date.toString, not as a timestamp.
                    comment.date = Date().toString()
                    comment.text = edit_text?.text?.toString()
                    comment.user = user
                    list.add(comment)

                    adapter.notifyItemInserted(list.size - 1)
                    // Clearing the field fires onTextChanged with a length of 0. That resets
                    // isPostingComment and the icon, so a second tap sends nothing.
                    edit_text?.setText("")



                    // Without a post the comment stays in the list, and nothing here clears its
                    // isUploading.
                    post?.let {
                        FirebaseHelper.addComentToPost(it, comment) {
                            // The sent comment is marked, wherever it now stands in the list.
                            comment.isUploading = false
                            adapter.notifyDataSetChanged()
                        }
                    }

                }
            }
        })

        galler_camera?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(checkForInternalRead())
                    openGallery()
            }
        })

    }

    private fun openGallery() {
        val gallery = Intent(Intent.ACTION_PICK)
        gallery.type = "image/*"
        // The request code must match the check in onActivityResult.
        startActivityForResult(gallery, REQUEST_CODE_GALLERY)
    }

    /**
     * Returns true only when write access is already granted. Otherwise it asks for access and
     * returns false, so the caller skips the gallery this time.
     */
    private fun checkForInternalRead() : Boolean {
        // Both conditions test the same permission, so the request fires whenever write access is
        // missing. The request uses MY_PERMISSIONS_REQUEST_STORAGE, which
        // onRequestPermissionsResult handles.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this,
                    arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    MY_PERMISSIONS_REQUEST_STORAGE)
            return false
        }
        return true
    }


    /**
     * A pick is handled whenever the request code matches and an intent carrying a uri comes back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_GALLERY && data != null) {

            val uri = data.data

            if (uri == null)
                return




            // Null when the resolver has no path for the picked uri; then nothing is posted.
            val path = Tools.getPath(uri, this) ?: return
            // The photo comment shows at once from its local path. It also copies the edit_text
            // text, but the field is not cleared.
            val comment = Comment()
            comment.type = Comment.TYPE_PHOTO
            comment.date = Date().toString()
            comment.text = edit_text?.text?.toString()
            comment.user = user
            comment.local = path
            list.add(comment)

            adapter.notifyItemInserted(list.size - 1)



            // If Compressor throws any exception, the original file at path is uploaded instead.
            var file = File(path)
            try {
                file = Compressor(this)
                        .compressToFile(file)


            }catch (e : Exception) {
                file = File(path)
            }

            // Progress is ignored. Only a finished upload attaches the comment to the post; a failed
            // one takes the row away again and shows the error.
            FirebaseHelper.uploadMedia(file, object : MediaUpload {
                // The failed comment's row was already shown, so it is removed and the whole list
                // is redrawn, since its index may have shifted.
                override fun onError(error: String) {
                    list.remove(comment)
                    adapter.notifyDataSetChanged()
                    SweetAlertDialog(this@CommentActivity, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Oops...")
                        .setContentText(error)
                        .show()
                }

                override fun onLoading(percentage: Int) {
                }

                // The url replaces the local path before the comment is attached, so what is sent
                // points at the uploaded copy.
                override fun onMediaUpload(url: String) {
                    comment.source = url
                    comment.local = null

                    post?.let {
                        FirebaseHelper.addComentToPost(it, comment) {
                            comment.isUploading = false
                            adapter.notifyDataSetChanged()
                        }
                    }

                }
            }, "png")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_STORAGE -> {
                // Only one permission was requested, so grantResults[0] is its answer. An empty
                // array counts as not granted.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A granted result repeats the tap on galler_camera, which now opens the gallery.
                    galler_camera?.performClick()

                }
                return
            }


        }
    }
}
