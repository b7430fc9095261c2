package com.quatafen.book_reader.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.R
import com.quatafen.book_reader.TestMedia
import com.quatafen.book_reader.helpers.LocalHelper
import com.quatafen.book_reader.helpers.ServerHelper
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.models.Resource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UploadMediaActivityTest : AppTest() {
    private fun upload(vararg media: Resource): UploadMediaActivity {
        val intent = Intent(app, UploadMediaActivity::class.java).putParcelableArrayListExtra("list", arrayListOf(*media))
        return Robolectric.buildActivity(UploadMediaActivity::class.java, intent).setup().get()
    }

    private fun postsOf(userId: String): List<Post> {
        var posts: List<Post>? = null
        ServerHelper.getUsersPost(userId, "none", 10) { posts = it.result }
        waitUntil { posts != null }
        return posts!!
    }

    @Test
    fun imagesBecomeOneGalleryPostAndAVideoItsOwnPost() {
        val user = signUp("Ana")
        val media = TestMedia.install()
        var refreshes = 0
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { refreshes++ }
        }, IntentFilter("LOCAL_BROADCAST_UPDATE_FEED"))

        val images = listOf("a.png", "b.png").mapIndexed { i, name ->
            Resource(localPath = media.addImage(name, i.toLong()).path, isSelected = false, isVideo = false)
        }
        val screen = upload(*images.toTypedArray())
        screen.findViewById<EditText>(R.id.text_video).setText("Mis fotos")
        settle()
        screen.findViewById<View>(R.id.uploading).performClick()
        waitUntil { screen.supportFragmentManager.findFragmentByTag("success") != null }
        val rows = screen.findViewById<RecyclerView>(R.id.list_uploading)
        assertEquals(listOf("100%", "100%"), (0..1).map { rows.getChildAt(it).findViewById<TextView>(R.id.percent).text.toString() })
        // Compressor wrote its copies to the cache.
        assertTrue(File(app.cacheDir, "images/a.png").isFile)
        val post = postsOf(user._id!!).single()
        assertEquals(Post.TYPE_GALLERY, post.type)
        assertEquals("Mis fotos", post.text)
        assertEquals(2, post.source!!.size)
        post.source!!.forEach { assertStored(it.remotePath) }
        assertEquals(listOf(post._id), LocalHelper(app).getPostSaved()!!.map { it._id })
        assertEquals(1, refreshes)

        val video = media.addVideo("v.mp4", 5, 3000).path
        val videoScreen = upload(Resource(localPath = video, isSelected = false, isVideo = true, thumnail = video))
        waitUntil { videoScreen.supportFragmentManager.findFragmentByTag("success") != null }
        val videoPost = postsOf(user._id!!).first()
        assertEquals(Post.TYPE_VIDEO, videoPost.type)
        assertStored(videoPost.source!!.single().remotePath)
        assertEquals(2, LocalHelper(app).getPostSaved()!!.size)
        assertEquals(2, refreshes)
    }
}
