package com.quatafen.book_reader.ui

import android.content.Intent
import android.view.View
import android.widget.Button
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.R
import com.quatafen.book_reader.helpers.ServerHelper
import com.quatafen.book_reader.models.FollowUser
import com.quatafen.book_reader.models.User
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewProfileActivityTest : AppTest() {

    @Test
    fun followButtonShowsTheStoredFollowState() {
        val followed = signUp("Andres", saveAsClient = false)
        val stranger = signUp("Beatriz", saveAsClient = false)
        val client = signUp("Carmen")
        var done = false
        ServerHelper.followUser(FollowUser(followed, client, true), { done = true }, {})
        waitUntil { done }

        fun open(user: User): Button {
            val intent = Intent(app, ViewProfileActivity::class.java).putExtra("user", user)
            val button = Robolectric.buildActivity(ViewProfileActivity::class.java, intent).setup().get()
                .findViewById<Button>(R.id.follow_button)
            settle()
            return button
        }
        assertEquals("Siguiendo", open(followed).text.toString())
        assertEquals("Seguir", open(stranger).text.toString())
        assertEquals(View.GONE, open(client).visibility)
    }
}
