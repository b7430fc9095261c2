/*
 * Robolectric test of the video screen. It posts three videos for one user and opens the first. It
 * checks the title and that the suggestion list holds the other two, with the third shown first.
 * Tapping a suggestion must start ViewVideoActivity for that post, and watch checks each opened
 * screen's player.
 */
package com.quatafen.book_reader.ui

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.R
import com.quatafen.book_reader.TestMedia
import com.quatafen.book_reader.TextureVideoView
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.models.Resource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class ViewVideoActivityTest : AppTest() {

    /**
     * Builds the screen from the intent and checks, through ShadowMediaPlayer, that the
     * TextureVideoView's player is STARTED on the first resource URI of the "post" extra. A
     * missing extra fails with a NullPointerException from !!.
     */
    private fun watch(intent: Intent): ViewVideoActivity {
        val screen = Robolectric.buildActivity(ViewVideoActivity::class.java, intent).setup().get()
        val post = intent.getParcelableExtra<Post>("post")!!
        val player = shadowOf(screen.findViewById<TextureVideoView>(R.id.video).mediaPlayer)
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        assertEquals(DataSource.toDataSource(app, Uri.parse(post.source!![0].remotePath)), player.dataSource)
        return screen
    }

    @Test
    fun playsThePostsVideoListsTheOthersAndOpensASuggestion() {
        val user = signUp("Ana")
        val media = TestMedia.install()
        val posts = (1..3).map { i ->
            val video = Resource(remotePath = Uri.fromFile(media.addVideo("v$i.mp4", i.toLong(), 4000)).toString(), isVideo = true)
            postOn(user, Post.TYPE_VIDEO, "Video $i", arrayListOf(video))
        }

        val screen = watch(Intent(app, ViewVideoActivity::class.java).putExtra("post", posts[0]))
        assertEquals("Video 1", screen.findViewById<TextView>(R.id.text_main).text.toString())
        val list = screen.findViewById<RecyclerView>(R.id.list_videos)
        // An item count of 2 out of three posts means the open post is left out. The wait also
        // needs a laid-out row before the first child is read.
        waitUntil { list.adapter?.itemCount == 2 && list.childCount > 0 }
        // Video 3 comes before Video 2, so the suggestions run in the reverse of the order they
        // were posted.
        assertEquals("Video 3", list.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())

        list.getChildAt(0).findViewById<ImageView>(R.id.image).performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(posts[2]._id, next.getParcelableExtra<Post>("post")!!._id)
        // The suggested post must play in turn, checked the same way as the first.
        watch(next)
    }
}
