/*
 * Shares a feed post through its share button. The sheet opened under the tag "testing" takes a
 * text, and after sending, the server must hold a second post by the user with type 20. That post
 * must carry the text and embed the original post, and the sheet must then close.
 */
package com.quatafen.book_reader.fragments.main

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.R
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShareFragmentTest : AppTest() {

    @Test
    fun sharingAFeedPostStoresAShareWithTheText() {
        val me = signUp("Ana")
        val original = postOn(me, Post.TYPE_TEXT, "original")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val list = home.findViewById<RecyclerView>(R.id.list_post)
        waitUntil { list.childCount == 1 }
        list.getChildAt(0).findViewById<View>(R.id.share_container).performClick()
        // The sheet is added asynchronously, so the test polls the fragment manager for its tag.
        waitUntil { home.supportFragmentManager.findFragmentByTag("testing") != null }
        val sheet = home.supportFragmentManager.findFragmentByTag("testing") as ShareFragment
        sheet.dialog!!.findViewById<EditText>(R.id.edit_text).setText("Miren esto")
        sheet.dialog!!.findViewById<Button>(R.id.share_button).performClick()
        waitUntil { postsOnServer(me).size == 2 }
        // first() is expected to be the newest post, which is the share rather than "original".
        val share = postsOnServer(me).first()
        assertEquals(listOf(20, "Miren esto", original._id, "original"), listOf(share.type, share.text, share.post?._id, share.post?.text))
        // The sheet must dismiss itself after the share is stored.
        waitUntil { home.supportFragmentManager.findFragmentByTag("testing") == null }
    }
}
