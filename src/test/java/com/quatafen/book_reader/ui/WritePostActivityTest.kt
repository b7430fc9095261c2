/*
 * Robolectric tests of WritePostActivity. The first posts text and expects one server post with
 * type 15 and the user's name. It also expects exactly one LOCAL_BROADCAST_UPDATE_FEED local
 * broadcast, and a "success" dialog fragment whose close button finishes the screen. The second
 * expects a field error and no post for empty text. With the server stopped, it expects a
 * SweetAlertDialog with the server error and a visible send button.
 */
package com.quatafen.book_reader.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.pedant.SweetAlert.SweetAlertDialog
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.Constants
import com.quatafen.book_reader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WritePostActivityTest : AppTest() {

    @Test
    fun postsTheTextShowsSuccessAndUpdatesTheFeed() {
        val me = signUp("Ana")
        var feedUpdates = 0
        // Registered before the screen is built so that any broadcast the send triggers is
        // counted; the test later requires exactly one.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { feedUpdates++ }
        }, IntentFilter(Constants.LOCAL_BROADCAST_UPDATE_FEED))
        val screen = Robolectric.buildActivity(WritePostActivity::class.java).setup().get()
        assertEquals("Ana", screen.findViewById<TextView>(R.id.name_user).text.toString())

        screen.findViewById<EditText>(R.id.edit_text).setText("Mi primera publicación")
        screen.findViewById<TextView>(R.id.next_button).performClick()
        waitUntil { screen.supportFragmentManager.findFragmentByTag("success") != null }
        val post = postsOnServer(me).single()
        // Text, type and author name are compared as one list, so a mismatch shows all three at
        // once.
        assertEquals(listOf("Mi primera publicación", 15, "Ana"), listOf(post.text, post.type, post.user?.user_name))
        assertEquals(1, feedUpdates)

        val sheet = screen.supportFragmentManager.findFragmentByTag("success") as DialogFragment
        sheet.dialog!!.findViewById<Button>(R.id.close_button).performClick()
        // Polled rather than asserted at once, since finishing may come after the click returns.
        waitUntil { screen.isFinishing }
    }

    @Test
    fun emptyTextAndAnUnreachableServerShowTheirErrors() {
        val me = signUp("Ana")
        val screen = Robolectric.buildActivity(WritePostActivity::class.java).setup().get()
        val send = screen.findViewById<TextView>(R.id.next_button)
        send.performClick()
        settle()
        // Empty text is rejected before any request: the field shows the error and the server
        // holds no post.
        assertEquals("Se necesita texto", screen.findViewById<EditText>(R.id.edit_text).error)
        assertTrue(postsOnServer(me).isEmpty())

        // With the shared test server stopped, the next send cannot reach it and must show the
        // server error dialog.
        server.stop()
        screen.findViewById<EditText>(R.id.edit_text).setText("Sin red")
        send.performClick()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        assertEquals("Error en el servidor", (ShadowDialog.getLatestDialog() as SweetAlertDialog).contentText)
        // After the failure the send button must still be visible, so the user can try again.
        assertEquals(View.VISIBLE, send.visibility)
    }
}
