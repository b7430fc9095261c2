/*
 * Opens the comments of a post the way the app does: from splash to home, then the post row's
 * comment button, then CommentActivity built from the intent that button fired. A comment is
 * seeded in the realtime database under comments/<postId> before the screen opens. The screen must
 * list it, then send a typed comment that appears as a finished row and is stored with the
 * client's uid. The send icon reflects the field: a send icon while there is text, and an emoticon
 * icon once the field is cleared. Clicking with the field empty must send nothing.
 */
package com.quatafen.book_reader.ui

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.R
import com.quatafen.book_reader.models.Comment
import com.quatafen.book_reader.models.Post
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CommentActivityTest : AppTest() {

    @Test
    fun listsCommentsAndSendsANewOne() {
        val other = signUp("Tomas", saveAsClient = false)
        val client = signUp("Julia")
        val postId = postOn(client, Post.TYPE_TEXT, "Hola")._id
        // push() adds a child under a generated key, so comments/<postId> becomes a map of keys to
        // comment hashes, which is the form read back later.
        FirebaseDatabase.getInstance().getReference("comments").child(postId!!).push()
            .setValue(Comment(text = "Primero", date = Date().toString(), user = other, type = 15).toHash())

        // Opened from the comment button of the post's row in the feed.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Home is built from the intent splash started, so it opens with whatever extras splash
        // passes.
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        var button: View? = null
        // The lambda assigns the button and tests it in one step, so the poll both waits for the
        // row and keeps the view it found.
        waitUntil { button = home.findViewById(R.id.comment_container); button != null }
        button!!.performClick()
        val screen = Robolectric.buildActivity(CommentActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.list_comments)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals("Primero", row(0).findViewById<TextView>(R.id.message).text.toString())

        val status = screen.findViewById<ImageView>(R.id.status_comment)
        screen.findViewById<EditText>(R.id.edit_text).setText("Buen libro")
        // With text in the field, the status icon is the send drawable.
        assertEquals(R.drawable.ic_send_black_24dp, shadowOf(status.drawable).createdFromResId)
        status.performClick()
        settle()
        // After sending, the list holds two comments, and the new row's loading indicator is GONE
        // once the write completes.
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("Buen libro", row(1).findViewById<TextView>(R.id.message).text.toString())
        assertEquals(View.GONE, row(1).findViewById<View>(R.id.container_loading).visibility)
        val stored = (dbValue("comments/$postId") as Map<*, *>).values.map { it as Map<*, *> }
        assertEquals(setOf("Primero", "Buen libro"), stored.map { it["text"] }.toSet())
        // The stored comment embeds its author, whose uid must be the client's.
        assertEquals(client.uid, (stored.first { it["text"] == "Buen libro" }["user"] as Map<*, *>)["uid"])

        // The field is empty again: nothing is sent.
        assertEquals(R.drawable.ic_insert_emoticon_black_24dp, shadowOf(status.drawable).createdFromResId)
        // The click with an empty field must leave both the list and the database at two comments.
        status.performClick()
        settle()
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(2, (dbValue("comments/$postId") as Map<*, *>).size)
    }
}
