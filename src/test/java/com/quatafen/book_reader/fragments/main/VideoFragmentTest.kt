/*
 * Opens the videos tab (position 1) and checks that only video posts are listed, from any user and
 * newest first, and that every row has a thumnail view.
 */
package com.quatafen.book_reader.fragments.main

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.R
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.models.Resource
import com.quatafen.book_reader.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoFragmentTest : AppTest() {

    @Test
    fun videosTabListsTheServersVideoPosts() {
        val beto = signUp("Beto", saveAsClient = false)
        val me = signUp("Ana")
        // Beto's video is one minute older than "mi video", so it must come second. The text-only
        // post must not appear at all.
        postOn(beto, Post.TYPE_VIDEO, "video de Beto", arrayListOf(Resource(remotePath = "file:///b.mp4", isVideo = true)), minutesAgo = 1)
        postOn(me, Post.TYPE_TEXT, "solo texto")
        postOn(me, Post.TYPE_VIDEO, "mi video", arrayListOf(Resource(remotePath = "file:///a.mp4", isVideo = true)))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<AHBottomNavigation>(R.id.bottom_navigation).getChildAt(1).performClick()
        waitUntil { home.supportFragmentManager.findFragmentById(R.id.container) is VideoFragment }
        waitUntil { home.findViewById<RecyclerView>(R.id.list_videos)?.adapter?.itemCount == 2 }
        val list = home.findViewById<RecyclerView>(R.id.list_videos)
        // Only rows with a bound view holder can be read, so each position is scrolled into view
        // and polled before its item view is taken.
        val rows = (0 until 2).map {
            list.scrollToPosition(it)
            waitUntil { list.findViewHolderForAdapterPosition(it) != null }
            list.findViewHolderForAdapterPosition(it)!!.itemView
        }
        assertEquals(listOf("mi video", "video de Beto"), rows.map { it.findViewById<TextView>(R.id.text_main).text.toString() })
        rows.forEach { assertNotNull(it.findViewById(R.id.thumnail)) }
    }
}
