/*
 * Stands in for the device media store. install registers it under the "media" authority, addImage
 * and addVideo write files into the app's files dir and record them in a list, and the app's
 * queries get MatrixCursor rows built from that list. A row's id is its list position plus one,
 * counted across images and videos together, which is how uriOf and query agree. Inserts, deletes
 * and updates change nothing.
 */
package com.quatafen.book_reader

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The phone's media store for tests: answers MediaStore image and video queries (all rows, or one
 * by id; "... DESC" orders by date taken) with files the test writes. Videos are made known to
 * Robolectric's media player.
 */
class TestMedia : ContentProvider() {
    /**
     * taken is the value used for DESC sorting, and duration stays 0 for images.
     */
    private class Item(val file: File, val video: Boolean, val taken: Long, val duration: Long)
    /**
     * Insertion order fixes each item's id, so items are only ever appended, never removed.
     */
    private val items = ArrayList<Item>()

    /** Writes a small PNG of one [rgb] colour. */
    fun addImage(name: String, taken: Long, rgb: Int = 0x3366cc): File {
        val file = file(name)
        /**
         * The image is 40 by 30 pixels, with every pixel set to rgb.
         */
        val image = BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 40) for (y in 0 until 30) image.setRGB(x, y, rgb)
        ImageIO.write(image, "png", file)
        items.add(Item(file, false, taken, 0))
        return file
    }

    fun addVideo(name: String, taken: Long, duration: Long): File {
        val file = file(name)
        // The content is 1000 zero bytes. The shadow player can play it because playable registers
        // the file uri with a duration, not because the bytes are read.
        file.writeBytes(ByteArray(1000))
        playable(Uri.fromFile(file), duration.toInt())
        items.add(Item(file, true, taken, duration))
        return file
    }

    /** The media store uri of [file], as a picker answers. */
    fun uriOf(file: File): Uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        items.indexOfFirst { it.file == file } + 1L)

    /**
     * context!! needs the provider to be attached, which install does. Missing DCIM folders are
     * created first.
     */
    private fun file(name: String) = File(context!!.filesDir, "DCIM/$name").apply { parentFile!!.mkdirs() }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        // Any uri with a "video" path segment is a video query, and every other uri lists images.
        val video = uri.pathSegments.contains("video")
        var rows = items.withIndex().filter { it.value.video == video }
        // A numeric last segment keeps a single row, counted over the whole list. Example: for
        // items image, video, image with ids 1, 2, 3, an images query for id 2 returns no row. A
        // uri ending in "media" keeps all rows.
        uri.lastPathSegment?.toLongOrNull()?.let { id -> rows = rows.filter { it.index + 1L == id } }
        // Any sort ending in DESC orders rows by taken, newest first, whatever column it names.
        // Other sorts keep insertion order.
        if (sort?.endsWith("DESC") == true) rows = rows.sortedByDescending { it.value.taken }
        // Without a projection the cursor has only _ID and DATA.
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA)
        val cursor = MatrixCursor(columns)
        // Each requested column is filled by its name. DURATION gives 0 for images, and any other
        // column gets the string "Camera".
        for ((i, item) in rows) cursor.addRow(columns.map {
            when (it) {
                MediaStore.MediaColumns._ID -> i + 1L
                MediaStore.MediaColumns.DATA -> item.file.path
                MediaStore.MediaColumns.DURATION -> item.duration
                else -> "Camera"
            }
        })
        return cursor
    }

    /**
     * Reports the provider as loaded successfully.
     */
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    /**
     * insert stores nothing and returns null, while delete and update report 0 rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * MediaStore uris use the authority "media", so the app's MediaStore queries reach this
         * provider.
         */
        fun install(): TestMedia = Robolectric.setupContentProvider(TestMedia::class.java, "media")

        /** Lets Robolectric's media player open [uri] as a video of [duration] ms. */
        fun playable(uri: Uri, duration: Int = 5000) {
            // duration is in milliseconds, and the second MediaInfo value, the preparation delay,
            // is 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                ShadowMediaPlayer.MediaInfo(duration, 0))
        }
    }
}
