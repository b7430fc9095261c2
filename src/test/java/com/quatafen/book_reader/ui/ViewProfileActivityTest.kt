/*
 * Tests the profile screen, opened either with a User extra or with a uid string. It checks which
 * layout a user and a fan page get and the error for an unknown uid. It also checks that following
 * and unfollowing updates the button and the viewer's feed, that the post list pages as it
 * scrolls, and what the follow button shows on open. Each test signs up the viewer ("Ana" or
 * "Carmen") last, after the accounts being viewed.
 */
package com.quatafen.book_reader.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.R
import com.quatafen.book_reader.helpers.ServerHelper
import com.quatafen.book_reader.models.FollowUser
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.models.User
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewProfileActivityTest : AppTest() {

    private fun open(extra: String, value: Any): ViewProfileActivity {
        val intent = Intent(app, ViewProfileActivity::class.java)
        // The cast is needed because the putExtra overload is picked at compile time; a value that
        // is neither a User nor a String throws here.
        if (value is User) intent.putExtra(extra, value) else intent.putExtra(extra, value as String)
        return Robolectric.buildActivity(ViewProfileActivity::class.java, intent).setup().get()
    }

    private fun visible(screen: ViewProfileActivity, id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun userAndFanPageShowTheirOwnLayoutAndAnUnknownUserTheError() {
        val beto = signUp("Beto", saveAsClient = false)
        val page = signUp("Editorial Sol", fanPage = true, saveAsClient = false)
        signUp("Ana")
        val user = open("user", beto)
        waitUntil { user.findViewById<TextView>(R.id.name_profile).text.toString() == "Beto" }
        assertEquals(listOf(true, false), listOf(visible(user, R.id.container_user), visible(user, R.id.container_fan_page)))

        val fanPage = open("uid", page.uid!!)
        waitUntil { fanPage.findViewById<TextView>(R.id.fan_page_name).text.toString() == "Editorial Sol" }
        assertEquals(listOf(false, true), listOf(visible(fanPage, R.id.container_user), visible(fanPage, R.id.container_fan_page)))

        open("uid", "uid-desconocido")
        waitUntil { ShadowDialog.getLatestDialog() != null }
        // An unknown uid ends in an error dialog with this text.
        assertEquals("Error en auth", (ShadowDialog.getLatestDialog() as SweetAlertDialog).contentText)
    }

    @Test
    fun followThenUnfollowChangesTheButtonAndTheFeed() {
        val beto = signUp("Beto", saveAsClient = false)
        postOn(beto, Post.TYPE_TEXT, "de Beto")
        signUp("Ana")
        fun feed(): List<String?> {
            var texts: List<String?>? = null
            ServerHelper.getFeed(0, 0) { list -> texts = list.map { it.text } }
            waitUntil { texts != null }
            return texts!!
        }
        val screen = open("user", beto)
        val button = screen.findViewById<Button>(R.id.follow_button)
        waitUntil { button.text.toString() == "Seguir" }

        button.performClick()
        // Runs the main looper for 300 ms so the button's delayed update can run before its label
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals("Siguiendo", button.text.toString())
        // Once Beto is followed, his single post appears in the viewer's feed; after the unfollow
        // the feed is empty again.
        waitUntil { feed() == listOf("de Beto") }

        button.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals("Seguir", button.text.toString())
        waitUntil { feed().isEmpty() }
    }

    @Test
    fun postsListPagesAsItScrolls() {
        val beto = signUp("Beto", saveAsClient = false)
        (1..13).forEach { postOn(beto, Post.TYPE_TEXT, "post $it") }
        signUp("Ana")
        val screen = open("user", beto)
        // The first page holds 10 of Beto's 13 posts.
        waitUntil { screen.findViewById<RecyclerView>(R.id.list_post_user)?.adapter?.itemCount == 10 }
        val list = screen.findViewById<RecyclerView>(R.id.list_post_user)
        settle()
        assertEquals(10, list.adapter!!.itemCount)

        list.scrollToPosition(9)
        // Scrolling to the last loaded row, position 9, loads the remaining 3.
        waitUntil { list.adapter!!.itemCount == 13 }
        list.scrollToPosition(12)
        settle()
        assertEquals(13, list.adapter!!.itemCount)
        // The oldest post is last, so position 12 shows "post 1".
        assertEquals("post 1", list.findViewHolderForAdapterPosition(12)!!.itemView.findViewById<TextView>(R.id.text_main).text.toString())
    }


    @Test
    fun followButtonShowsTheStoredFollowState() {
        val followed = signUp("Andres", saveAsClient = false)
        val stranger = signUp("Beatriz", saveAsClient = false)
        val client = signUp("Carmen")
        var done = false
        // The follow is stored directly through the server, so the screen must read the state
        // rather than create it.
        ServerHelper.followUser(FollowUser(followed, client, true), { done = true }, {})
        waitUntil { done }

        fun open(user: User): Button {
            val intent = Intent(app, ViewProfileActivity::class.java).putExtra("user", user)
            val button = Robolectric.buildActivity(ViewProfileActivity::class.java, intent).setup().get()
                .findViewById<Button>(R.id.follow_button)
            // Settled after setup, so the button shows the state loaded from the server.
            settle()
            return button
        }
        assertEquals("Siguiendo", open(followed).text.toString())
        assertEquals("Seguir", open(stranger).text.toString())
        // On the viewer's own profile the follow button is hidden.
        assertEquals(View.GONE, open(client).visibility)
    }
}
