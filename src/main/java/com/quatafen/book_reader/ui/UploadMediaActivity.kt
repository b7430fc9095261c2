/*
 * Uploads the media resources passed in the intent and publishes them as posts. It shows a preview
 * of the first item, then uploads every file through FirebaseHelper as soon as the screen opens.
 * Each video becomes its own video post as soon as its upload finishes. Finished images collect in
 * imagesUpload and go out together as one gallery post. That post is sent only once all uploads
 * are back and the user has tapped the upload button, whichever happens last. Each successful post
 * is appended to the locally saved posts, then a success sheet opens and a feed-update broadcast
 * is sent.
 */
package com.quatafen.book_reader.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.quatafen.book_reader.Constants
import com.quatafen.book_reader.DrawableAlwaysCrossFadeFactory
import com.quatafen.book_reader.MediaUpload
import com.quatafen.book_reader.OnConfirmUpload
import com.quatafen.book_reader.R
import com.quatafen.book_reader.adapters.UploadAdapter
import com.quatafen.book_reader.fragments.bottomsheets.SuccessUploadFragment
import com.quatafen.book_reader.helpers.FirebaseHelper
import com.quatafen.book_reader.helpers.LocalHelper
import com.quatafen.book_reader.helpers.ServerHelper
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.models.Resource
import com.quatafen.book_reader.models.TypeSuccessUpload
import com.quatafen.book_reader.tools.GlideApp

import id.zelory.compressor.Compressor

import java.io.File
import java.util.Date

class UploadMediaActivity : AppCompatActivity(), OnConfirmUpload {
    /**
     * Filled from the "list" intent extra. The adapter is built on this same list, so percentage
     * changes made to its items show in the rows.
     */
    var listToUpload = arrayListOf<Resource>()
    /**
     * Images whose upload has finished, in the order the callbacks arrive rather than the input
     * order.
     */
    var imagesUpload = arrayListOf<Resource>()

    /**
     * True once every resource in listToUpload has come back as an uploaded image.
     */
    var isReadyToUploadImages = false
    /**
     * True once the user has tapped the upload button. The gallery post needs both flags to be
     * set.
     */
    var isWaitingForUpload = false

    lateinit var adapter: UploadAdapter

    lateinit var localHelper: LocalHelper


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_media)
        localHelper = LocalHelper(this)

        findViewById<ImageView>(R.id.back)?.setOnClickListener {
            finish()
        }
        intent.getParcelableArrayListExtra<Resource>("list")?.let {
            listToUpload = it
        }

        // The list must hold at least one resource, or indexing the first element throws.
        val mediaPreview = listToUpload[0]
        // For an image, the icon shows a gallery symbol when more than one item is queued and a
        // single-image symbol otherwise, and the preview uses the local file. For a video, the
        // preview uses its thumbnail.
        var previewPath = if (!mediaPreview.isVideo!!) {
            if (listToUpload.size > 1) {
                findViewById<ImageView>(R.id.type_icon)?.setImageDrawable(
                    resources.getDrawable(
                        R.drawable.ic_filter_black_24dp
                    )
                )
            } else {
                findViewById<ImageView>(R.id.type_icon)?.setImageDrawable(
                    resources.getDrawable(
                        R.drawable.ic_image_black_24dp
                    )
                )
            }
            mediaPreview.localPath!!
        } else {
            val thumbnail = mediaPreview.thumnail!!
            findViewById<ImageView>(R.id.type_icon)?.setImageDrawable(
                resources.getDrawable(
                    R.drawable.ic_videocam_black_24dp
                )
            )
            thumbnail
        }

        GlideApp.with(this)
            .load(previewPath)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .transition(
                DrawableTransitionOptions.with(
                    DrawableAlwaysCrossFadeFactory()
                )
            )
            .centerCrop()
            .into(findViewById<ImageView>(R.id.thumnail))



        // The tap flags isWaitingForUpload, so the final image upload callback posts the images.
        // If every image is already uploaded, the tap posts them here.
        findViewById<TextView>(R.id.uploading)?.setOnClickListener {
            findViewById<RecyclerView>(R.id.list_uploading)?.visibility = View.VISIBLE
            adapter.notifyDataSetChanged()
            findViewById<LinearLayout>(R.id.container_data)?.visibility = View.GONE
            findViewById<TextView>(R.id.uploading)?.visibility = View.GONE
            isWaitingForUpload = true
            if (isReadyToUploadImages) {
                postImages()
            }

        }
        findViewById<RecyclerView>(R.id.list_uploading)?.layoutManager =
            LinearLayoutManager(this)
        // Assigned before the uploads start below, because onLoading calls
        // adapter.notifyDataSetChanged.
        adapter = UploadAdapter(this, listToUpload)
        findViewById<RecyclerView>(R.id.list_uploading)?.adapter = adapter

        // Uploads begin right away, while the user may still be writing the post text.
        for (galleryImage in listToUpload) {
            addDocumentToStack(galleryImage)
        }

    }

    private fun addDocumentToStack(galleryImage: Resource) {
        // Images are compressed before upload and videos are sent as they are.
        val path = File(galleryImage.localPath!!)
        var file = path
        if (!galleryImage.isVideo!!) {
            file = try {
                Compressor(this).compressToFile(path)
            } catch (e: Exception) {
                // If compression fails, the original file is uploaded instead.
                File(galleryImage.localPath!!)
            }
        }
        val extension = if (galleryImage.isVideo!!) "mp4" else "png"

        // When the file is missing, no upload starts and no callback fires, so for an image
        // imagesUpload can never match listToUpload's size.
        if (file.exists()) {
            FirebaseHelper.uploadMedia(file, object : MediaUpload {
                override fun onMediaUpload(url: String) {
                    // The thumbnail is cleared so the server post carries none, then restored
                    // after the post succeeds, before the post is saved locally.
                    val thumnail = galleryImage.thumnail
                    galleryImage.remotePath = url
                    galleryImage.thumnail = null
                    if (galleryImage.isVideo!!) {
                        //SUBIR COMO VIDEO POST
                        val post = generateDefaultPost()
                        post.type = Post.TYPE_VIDEO
                        post.source = arrayListOf<Resource>(galleryImage)
                        ServerHelper.postUser(post, {
                            post._id = it._id
                            galleryImage.thumnail = thumnail
                            addPostToLocalDB(post)
                            showSuccessFragment(TypeSuccessUpload.VIDEO_UPLOAD)
                        }, {
                            Log.e("UPLOAD VIDEO", "ERROR $it")
                            showModalError(it)
                        })
                    } else {
                        // Uploaded images drop their local path, so the gallery post refers to the
                        // remote URL only.
                        galleryImage.localPath = null
                        imagesUpload.add(galleryImage)
                        // With three images, the third callback brings both sizes to 3, so the
                        // resources are ready. If the button was already tapped, the post goes out
                        // here.
                        if (listToUpload.size == imagesUpload.size) {
                            isReadyToUploadImages = true
                            if (isWaitingForUpload) {
                                Log.e("UPLOAD MEDIA ACTIVITY", "SHE WAS WAITING POST IMAGES")
                                postImages()
                            }
                        }
                    }
                }

                override fun onLoading(percentage: Int) {
                    Log.e("UPLOAD", "LOADING FILE")
                    // Finds the row by matching ID. If IDs repeat, the last match wins. The whole
                    // list is then redrawn with the new percentage.
                    var index = -1
                    var index_var = 0
                    for (item in listToUpload) {
                        if (galleryImage.ID == item.ID) {
                            index = index_var
                        }
                        index_var += 1
                    }
                    if (index >= 0) {
                        listToUpload.get(index).percentage = percentage
                        adapter.notifyDataSetChanged()
                    }
                }

                override fun onError(error: String) {
                    showModalError(error)
                }
            }, extension)
        }
    }

    /**
     * Registers this activity as the sheet's listener, so onExit can close the screen. The
     * broadcast lets feed screens refresh.
     */
    fun showSuccessFragment(typeUpload: TypeSuccessUpload) {
        val successFragment = SuccessUploadFragment()
        val bundle = Bundle()
        bundle.putSerializable("type_upload", typeUpload)
        successFragment.arguments = bundle
        successFragment.setListener(this)
        successFragment.show(supportFragmentManager, "success")
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent(Constants.LOCAL_BROADCAST_UPDATE_FEED))
    }

    /**
     * The server receives the uploaded images. After success, the local copy's source is switched
     * to listToUpload, which holds the same Resource objects in their original order.
     */
    fun postImages() {
        val post = generateDefaultPost()
        post.source = imagesUpload
        post.type = Post.TYPE_GALLERY
        ServerHelper.postUser(post, {
            post._id = it._id
            post.source = listToUpload
            addPostToLocalDB(post)
            showSuccessFragment(TypeSuccessUpload.IMAGE_UPLOAD)
        }, {
            Log.e("UPLOAD VIDEO", "ERROR $it")
            showModalError(it)
        })
    }

    fun showModalError(message: String) {
        SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
            .setTitleText("Oops...")
            .setContentText(message)
            .show()
    }

    /**
     * The date is Date().toString() in the device's default format. The text is set only when the
     * field is non-empty, and the non-null assertion throws if the text_video view is absent from
     * the layout.
     */
    fun generateDefaultPost(): Post {
        val post = Post()
        post.date_mobile = Date().toString()
        if (findViewById<EditText>(R.id.text_video)?.text?.length!! > 0) {
            post.text = findViewById<EditText>(R.id.text_video)?.text.toString()
        }
        post.user = localHelper.client
        return post
    }

    /**
     * Reads the saved posts, treating null as an empty list, appends the post and writes the whole
     * list back.
     */
    fun addPostToLocalDB(post: Post) {
        var arraySaved = arrayListOf<Post>()
        if (localHelper.getPostSaved() != null) {
            arraySaved = localHelper.getPostSaved()!!
        }
        arraySaved.add(post)
        localHelper.setPostSaved(arraySaved)
    }

    /**
     * Closes the screen with its exit transition when the success sheet signals it.
     */
    override fun onExit() {
        finishAfterTransition()
    }
}
