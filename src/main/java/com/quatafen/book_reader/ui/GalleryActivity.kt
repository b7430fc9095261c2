/*
 * Lets the user pick photos or videos from shared storage and pass them to an upload screen. The
 * spinner picks images (position 0) or videos (any other position), and setElements queries
 * MediaStore into completeList. loadMoreItems then copies pages of twelve into listToShow, which
 * the grid adapter displays, and it runs again whenever the grid is scrolled to its last item.
 * Taps on grid items update listSelected and preview the item in the large image view or the
 * looping video view. Storage permission is checked before each query, and a grant reported in the
 * permission callback loads images.
 */
package com.quatafen.book_reader.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.quatafen.book_reader.DrawableAlwaysCrossFadeFactory
import com.quatafen.book_reader.R
import com.quatafen.book_reader.TextureVideoView
import com.quatafen.book_reader.adapters.GalleryAdapter
import com.quatafen.book_reader.models.Resource
import com.quatafen.book_reader.tools.GlideApp

import java.io.File

/**
 * Page size: loadMoreItems uses it both as the slice length and as the step for startload.
 */
const val ITEMS_PER_PAGE = 12
/**
 * Request code that onRequestPermissionsResult matches to recognise the storage prompt.
 */
const val MY_PERMISSIONS_REQUEST_STORAGE = 9

class GalleryActivity : AppCompatActivity() {
    private var totalPages: Int = 1
    private var currentPage: Int = 1

    private var TAG: String = "Gallery Activity"
    private var galleryAdapter: GalleryAdapter? = null
    /**
     * Index in completeList of the next item loadMoreItems copies; setElements resets it to 0 for
     * each new list.
     */
    private var startload: Int = 0

    /**
     * Items the user has picked, sent as the "list" extra to UploadMediaActivity.
     */
    private var listSelected = ArrayList<Resource>()
    /**
     * Full query result in newest-first order, of which listToShow holds the part loaded so far.
     */
    private var completeList = ArrayList<Resource>()
    /**
     * The same instance is given to GalleryAdapter, so it is only changed in place and each change
     * is followed by notifyDataSetChanged.
     */
    private var listToShow = ArrayList<Resource>()

    /**
     * Single pick replaces the selection; multiple pick appends to it.
     */
    private var isMultiple: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        this.findViewById<ImageView>(R.id.back)?.setOnClickListener { finish() }
        val adapter = ArrayAdapter<String>(this, R.layout.spinner_item, resources.getStringArray(R.array.options_array))

        this.findViewById<Spinner>(R.id.spinner_type)?.adapter = adapter
        // The first lambda gets a tap as a position in listToShow; the trailing lambda gets a
        // deselect at a position.
        galleryAdapter = GalleryAdapter(this, listToShow, isForThumnail = true, isSelectable = isMultiple, onImageSelected = { position ->
            val resource = listToShow[position]
            if (!isMultiple) {
                // In single mode the tapped item replaces whatever was picked before.
                listSelected.clear()
                listSelected.add(resource)
                if (resource.isVideo!!) {
                    loadVideoDefault(resource.localPath!!)
                } else {
                    // Only this single-mode image branch flips the item's isSelected flag.
                    resource.isSelected = !resource.isSelected!!
                    loadImageDefault(resource.localPath!!)
                }
            } else {
                // In multi mode the item is appended and previewed as an image, and the grid is
                // redrawn so the adapter can show it as picked.
                listSelected.add(resource)
                loadImageDefault(resource.localPath!!)
                galleryAdapter?.notifyDataSetChanged()
            }
        }){
            // remove drops the first entry equal to the tapped item.
            listSelected.remove(listToShow[it])
            galleryAdapter?.notifyDataSetChanged()
        }
        this.findViewById<TextView>(R.id.next_button)?.setOnClickListener {
            // With nothing picked, the button does nothing.
            if (listSelected.isNotEmpty()) {
                val intent = Intent(this, UploadMediaActivity::class.java)
                intent.putParcelableArrayListExtra("list", listSelected)
                startActivity(intent)
                // Finishing here means leaving the upload screen does not come back to the
                // gallery.
                finish()
            }
        }
        // Without permission this shows the system prompt; the answer arrives in
        // onRequestPermissionsResult, which loads images.
        checkPermissionForReading()
        // Four columns; the scroll listener below reads positions from this same manager.
        val layoutManager = GridLayoutManager(this, 4)
        this.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager
        this.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = galleryAdapter
        this.findViewById<Spinner>(R.id.spinner_type)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {

                Log.e("GALLERY ACTIVITY", "POSITION:" + position)
                // A selection change only reloads when permission is already held; otherwise the
                // prompt is shown again.
                if (checkPermissionForReading())
                    setElements(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
        this.findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()
                // True once the last visible position reaches the last adapter item: with 12
                // items, first visible 4 and 8 visible, 4 + 8 >= 12. The >= 0 check skips the -1
                // that findFirstVisibleItemPosition gives when no item is laid out.
                if (visibleItemCount + pastVisiblesItems >= totalItemCount && pastVisiblesItems >= 0) {
                    loadMoreItems()
                }
            }
        })

        // Toggles between single and multiple picking and restyles the button to match.
        this.findViewById<Button>(R.id.container_selectable)?.setOnClickListener {
            isMultiple = !isMultiple
            if (isMultiple) {
                showActive()
            } else {
                showInActive()
            }
            // The adapter reads isSelectable when binding, so the redraw shows or hides selection
            // controls.
            galleryAdapter?.isSelectable = isMultiple
            galleryAdapter?.notifyDataSetChanged()
        }

        // Callers can open straight on videos; the spinner is moved to position 1 only if
        // permission is already held.
        val isVideo = this.intent.getBooleanExtra("isVideo", false)
        if (isVideo && checkPermissionForReading())
            this.findViewById<Spinner>(R.id.spinner_type)?.setSelection(1)

    }


    /**
     * Off style: white background with black text and icons.
     */
    private fun showInActive() {
        ViewCompat.setBackgroundTintList(
                this.findViewById<Button>(R.id.container_selectable),
                ColorStateList.valueOf(this.resources.getColor(R.color.white))
        )
        this.findViewById<Button>(R.id.container_selectable)?.setTextColor(Color.BLACK)
        tintViewDrawable(this.findViewById<Button>(R.id.container_selectable), R.color.black)
    }

    /**
     * On style: blue background with white text and icons.
     */
    private fun showActive() {
        ViewCompat.setBackgroundTintList(
                this.findViewById<Button>(R.id.container_selectable),
                ColorStateList.valueOf(this.resources.getColor(R.color.blue))
        )
        this.findViewById<Button>(R.id.container_selectable)?.setTextColor(Color.WHITE)
        tintViewDrawable(this.findViewById<Button>(R.id.container_selectable), R.color.white)
    }

    /**
     * compoundDrawables has four slots, left, top, right and bottom, and empty slots are null and
     * skipped. SRC_ATOP keeps each icon's shape and fills it with the colour.
     */
    private fun tintViewDrawable(view: Button, color: Int) {
        val drawables = view.compoundDrawables
        for (drawable in drawables) {
            if (drawable != null) {
                drawable.setColorFilter(this.resources.getColor(color), PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    /**
     * Appends the next page from startload. With 30 items, calls copy 0..11, 12..23, then 24..35
     * clamped to 24..29; after that startload is 36, the range 36..29 is empty and nothing is
     * added.
     */
    private fun loadMoreItems() {
        if (completeList.size >= ITEMS_PER_PAGE) {
            var end = startload + (ITEMS_PER_PAGE - 1)
            if (end >= completeList.size) {
                end = completeList.size - 1
            }
            listToShow.addAll(completeList.slice(startload..end))
            galleryAdapter?.notifyDataSetChanged()
            currentPage++
            startload += ITEMS_PER_PAGE
        } else {
            // A short list is shown whole; the scroll listener calls this again, so it replaces.
            listToShow.clear()
            listToShow.addAll(completeList)
            galleryAdapter?.notifyDataSetChanged()
            currentPage = 1
            totalPages = 1
        }
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is granted; otherwise requests it and returns false
     * so callers skip loading until the callback.
     */
    private fun checkPermissionForReading(): Boolean {
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                        != PackageManager.PERMISSION_GRANTED)
        ) {
            ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    MY_PERMISSIONS_REQUEST_STORAGE
            )
            return false
        }
        return true
    }

    /**
     * type 0 loads images; any other value loads videos.
     */
    private fun setElements(type: Int) {
        startload = 0
        // A new list starts with nothing picked from the one before.
        listSelected.clear()

        if (type == 0) {
            this.findViewById<Button>(R.id.container_selectable)?.visibility = View.VISIBLE
            listToShow.clear()
            completeList.clear()
            completeList.addAll(getExternalImages(this))

            // The newest image starts out picked and previewed, so Next works without a tap.
            if (completeList.size > 0) {
                listSelected.add(completeList[0])
                loadImageDefault(completeList[0].localPath!!)
            }
            // Loads the first page, or the whole list when it has fewer than ITEMS_PER_PAGE items.
            loadMoreItems()
        } else {
            listToShow.clear()
            completeList.clear()
            completeList.addAll(getVideosPath())
            // Integer division, so 30 videos give 2.
            totalPages = completeList.size / ITEMS_PER_PAGE
            // Video mode offers only single selection, so the multi-select toggle is turned off and
            // hidden.
            isMultiple = false
            galleryAdapter?.isSelectable = false
            showInActive()
            this.findViewById<Button>(R.id.container_selectable)?.visibility = View.GONE
            // With no videos, the grid stays cleared and nothing is previewed.
            if (completeList.size > 0) {
                loadVideoDefault(completeList[0].localPath!!)
                loadMoreItems()
            }
        }
    }

    /**
     * Shows the image view in place of the video view, then loads the file with Glide, without
     * disk caching, with a cross-fade and centre crop.
     */
    private fun loadImageDefault(path: String) {
        this.findViewById<ImageView>(R.id.main_image)?.visibility = View.VISIBLE
        this.findViewById<TextureVideoView>(R.id.main_video)?.visibility = View.GONE
        GlideApp.with(this).load(path).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                .transition(DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory())).centerCrop().into(this.findViewById<ImageView>(R.id.main_image))
    }

    /**
     * Shows the video view in place of the image view and plays the file on a loop.
     */
    private fun loadVideoDefault(path: String) {
        this.findViewById<ImageView>(R.id.main_image)?.visibility = View.GONE
        this.findViewById<TextureVideoView>(R.id.main_video)?.visibility = View.VISIBLE
        val file = File(path)
        this.findViewById<TextureVideoView>(R.id.main_video)?.setDataSource(this, Uri.fromFile(file))
        this.findViewById<TextureVideoView>(R.id.main_video)?.setLooping(true)
        this.findViewById<TextureVideoView>(R.id.main_video)?.play()
    }

    override fun onPause() {
        super.onPause()
        // Stops playback while the activity is not in the foreground.
        findViewById<TextureVideoView>(R.id.main_video)?.pause()
    }

    /**
     * Reads one path per image, newest first by DATE_TAKEN; only the DATA column is read. The !!
     * throws if the query returns a null cursor.
     */
    private fun getExternalImages(activity: Activity): ArrayList<Resource> {
        val listOfAllImages = ArrayList<Resource>()
        val uri: Uri
        val cursor: Cursor?
        val column_index_data: Int
        var absolutePathOfImage: String?
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME)

        val orderBy = MediaStore.Images.Media.DATE_TAKEN

        cursor = activity.contentResolver.query(uri, projection, null,
                null, orderBy + " DESC")

        // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent from the
        // result.
        column_index_data = cursor!!.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data)
            val resource = Resource()
            resource.localPath = absolutePathOfImage
            resource.isSelected = false
            resource.isVideo = false
            listOfAllImages.add(resource)
        }
        cursor.close()
        return listOfAllImages
    }

    /**
     * Builds video resources newest first with path, duration and thumnail, each flagged as video
     * and not selected.
     */
    private fun getVideosPath(): ArrayList<Resource> {
        val resourceList: ArrayList<Resource> = ArrayList()
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Thumbnails.DATA,
                MediaStore.Video.Media.DURATION
        )

        val sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC"
        val cursor = applicationContext.contentResolver.query(uri, projection, null, null, sortOrder)
        val column_index_data = cursor!!.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
        val column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)
        val column_id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
        // This index reads the same DATA column as column_index_data, so thumnail gets the same
        // string as localPath.
        val thum = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
        val column_duration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
        while (cursor.moveToNext()) {
            val absolutePathOfVideo = cursor.getString(column_index_data)!!
            Log.e("Column", absolutePathOfVideo)
            Log.e("Folder", cursor.getString(column_index_folder_name))
            Log.e("column_id", cursor.getString(column_id))
            Log.e("thum", cursor.getString(thum))
            val resource = Resource()

            resource.isSelected = false
            resource.isVideo = true
            // Duration is stored as the string form of the DURATION column.
            resource.duration = cursor.getString(column_duration)
            resource.localPath = absolutePathOfVideo
            resource.thumnail = cursor.getString(thum)
            resourceList.add(resource)
        }
        cursor.close()

        return resourceList
    }

    /**
     * Only the first result is read: a grant loads images and a denial closes the screen. An empty
     * result, as when the prompt is interrupted, changes nothing.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_STORAGE -> {
                if (grantResults.size > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setElements(0)
                    } else {
                        finish()
                    }
                }
            }
        }
    }
}
