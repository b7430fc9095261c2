/*
 * Tests the upload screen on real compressed photos. Robolectric's native graphics mode is on, so
 * images are actually decoded. upload starts the activity with a list of resources, photo writes a
 * large noisy PNG, and postsOf reads a user's posts back from the server. Two images become one
 * gallery post and a video becomes its own post. Each success saves the post locally and sends one
 * feed refresh broadcast. The tests also cover a recycled adapter row and a failed upload.
 */
package com.quatafen.book_reader.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.R
import com.quatafen.book_reader.TestMedia
import com.quatafen.book_reader.adapters.UploadAdapter
import com.quatafen.book_reader.helpers.LocalHelper
import com.quatafen.book_reader.helpers.ServerHelper
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.models.Resource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.util.Random
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UploadMediaActivityTest : AppTest() {
    private fun upload(vararg media: Resource): UploadMediaActivity {
        val intent = Intent(app, UploadMediaActivity::class.java).putParcelableArrayListExtra("list", arrayListOf(*media))
        return Robolectric.buildActivity(UploadMediaActivity::class.java, intent).setup().get()
    }

    private fun postsOf(userId: String): List<Post> {
        var posts: List<Post>? = null
        // The call is asynchronous, so the result is captured in a local and the test waits until
        // it is set.
        ServerHelper.getUsersPost(userId, "none", 10) { posts = it.result }
        waitUntil { posts != null }
        return posts!!
    }

    /** A 1600x1200 PNG of noise, as large as a camera photo. */
    private fun photo(name: String, seed: Long) = File(app.filesDir, name).apply {
        val image = BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB)
        val random = Random(seed)
        // Random pixels barely compress, so the PNG stays large enough for compression to make a
        // visible difference.
        for (x in 0 until 1600) for (y in 0 until 1200) image.setRGB(x, y, random.nextInt())
        ImageIO.write(image, "png", this)
    }

    @Test
    fun aRowBoundAgainGetsNoPictureFromItsEarlierLoad() {
        // The second image is uploaded already, so it has no local file to show.
        val adapter = UploadAdapter(app, arrayListOf(Resource(localPath = photo("a.png", 0).path), Resource()))
        val holder = adapter.createViewHolder(FrameLayout(app), 0)
        // The same holder is bound to row 0, which starts a load of a.png, and then to row 1,
        // which has no file. After the wait, the earlier load must not have put its picture into
        // the reused row.
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)
        settle(1500)
        assertNull(holder.view.findViewById<ImageView>(R.id.image_to_upload).drawable)
    }

    @Test
    fun imagesBecomeOneGalleryPostAndAVideoItsOwnPost() {
        val user = signUp("Ana")
        val media = TestMedia.install()
        var refreshes = 0
        // Counts feed refresh broadcasts; exactly one is expected per finished upload.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { refreshes++ }
        }, IntentFilter("LOCAL_BROADCAST_UPDATE_FEED"))

        val images = listOf("a.png", "b.png").mapIndexed { i, name ->
            Resource(localPath = photo(name, i.toLong()).path, isSelected = false, isVideo = false)
        }
        val screen = upload(*images.toTypedArray())
        screen.findViewById<EditText>(R.id.text_video).setText("Mis fotos")
        settle()
        screen.findViewById<View>(R.id.uploading).performClick()
        // The upload is done once a fragment tagged "success" is shown.
        waitUntil { screen.supportFragmentManager.findFragmentByTag("success") != null }
        val rows = screen.findViewById<RecyclerView>(R.id.list_uploading)
        assertEquals(listOf("100%", "100%"), (0..1).map { rows.getChildAt(it).findViewById<TextView>(R.id.percent).text.toString() })
        val post = postsOf(user._id!!).single()
        assertEquals(Post.TYPE_GALLERY, post.type)
        assertEquals("Mis fotos", post.text)
        assertEquals(2, post.source!!.size)
        post.source!!.forEach { assertStored(it.remotePath) }
        // What is stored are Compressor's copies in the cache, smaller than the photos.
        val copies = listOf("a.png", "b.png").map { File(app.cacheDir, "images/$it") }
        copies.forEach { assertTrue(it.length() in 1 until File(app.filesDir, it.name).length()) }
        // The stored bytes must equal the cached copies. Hashes are compared as sets, so the order
        // of the sources does not matter.
        assertEquals(copies.map { it.readBytes().contentHashCode() }.toSet(),
            post.source!!.map { File(Uri.parse(it.remotePath).path!!).readBytes().contentHashCode() }.toSet())
        // The new post is also saved locally.
        assertEquals(listOf(post._id), LocalHelper(app).getPostSaved()!!.map { it._id })
        assertEquals(1, refreshes)

        val video = media.addVideo("v.mp4", 5, 3000).path
        // The video file itself serves as its thumbnail.
        val videoScreen = upload(Resource(localPath = video, isSelected = false, isVideo = true, thumnail = video))
        waitUntil { videoScreen.supportFragmentManager.findFragmentByTag("success") != null }
        // The video post, made last, is expected first in the list.
        val videoPost = postsOf(user._id!!).first()
        assertEquals(Post.TYPE_VIDEO, videoPost.type)
        assertStored(videoPost.source!!.single().remotePath)
        // Two saved posts and two refreshes, one for each upload.
        assertEquals(2, LocalHelper(app).getPostSaved()!!.size)
        assertEquals(2, refreshes)
    }

    @Test
    fun aFailedUploadShowsTheError() {
        signUp("Ana")
        // Storage is pointed at a new path from storage, and the upload below is expected to fail.
        System.setProperty("firebase.storage.dir", storage.newFile().path)
        upload(Resource(localPath = File(app.filesDir, "a.png").apply { writeBytes(ByteArray(10)) }.path, isSelected = false, isVideo = false))
        waitUntil { ShadowDialog.getLatestDialog() != null }
        assertEquals("No se pudo subir el archivo", (ShadowDialog.getLatestDialog() as SweetAlertDialog).contentText)
    }
}
