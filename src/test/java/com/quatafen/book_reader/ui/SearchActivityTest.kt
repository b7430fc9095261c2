/*
 * Tests user search. Text is typed into the field and submitted through the IME search action.
 * Results are read back as the visible rows' names, and a tap on a row opens that user's profile.
 * It also checks that an empty query sends no request, and that the verified entry lists fan pages
 * only.
 */
package com.quatafen.book_reader.ui

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.R
import com.quatafen.book_reader.models.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.ServerSocket
import java.net.SocketTimeoutException

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest : AppTest() {
    private lateinit var screen: SearchActivity
    /**
     * Looked up on each access, because screen is only assigned once open runs.
     */
    private val list get() = screen.findViewById<RecyclerView>(R.id.list_users)

    private fun open(intent: Intent = Intent(app, SearchActivity::class.java)) {
        screen = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
    }

    private fun search(text: String) {
        val field = screen.findViewById<EditText>(R.id.search_friends)
        field.setText(text)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Reads only the rows currently attached to the list, which is enough for these short result
     * lists.
     */
    private fun names() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }

    @Test
    fun findsUsersByNameAndOpensTheirProfile() {
        signUp("Carlos Ruiz", saveAsClient = false)
        signUp("Lucía Pérez", saveAsClient = false)
        signUp("Ana")
        open()
        search("carl")
        // "carl" matches "Carlos Ruiz" despite the case, and neither other user.
        waitUntil { names() == listOf("Carlos Ruiz") }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.empty_list).visibility)

        list.getChildAt(0).performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(ViewProfileActivity::class.java.name, next.component?.className)
        assertEquals("Carlos Ruiz", next.getParcelableExtra<User>("user")?.user_name)

        search("zzz")
        waitUntil { screen.findViewById<View>(R.id.empty_list).visibility == View.VISIBLE }
        assertEquals(emptyList<String>(), names())
    }

    @Test
    fun emptyQuerySendsNothing() {
        signUp("Ana")
        open()
        // Any request would reach this socket instead of the server.
        val probe = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).apply { soTimeout = 500 }
        // The server URL is switched only after the screen is open, so only requests made by the
        // search go to the probe.
        System.setProperty("server.url", "http://127.0.0.1:${probe.localPort}/")
        search("")
        settle()
        // accept times out after the 500 ms set above, which shows no connection was attempted.
        assertThrows(SocketTimeoutException::class.java) { probe.accept() }
        probe.close()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.progress_bar).visibility)
    }

    @Test
    fun verifiedEntryListsFanPages() {
        // Only the fan page account appears in the verified search, and the ordinary signed-up
        // users do not.
        signUp("Editorial Sol", fanPage = true, saveAsClient = false)
        signUp("Ana")
        open(Intent(app, SearchActivity::class.java).putExtra("isSearchingVerified", true))
        waitUntil { names() == listOf("Editorial Sol") }
    }
}
