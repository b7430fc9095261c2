package com.quatafen.book_reader.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amrdeveloper.reactbutton.ReactButton
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.R
import com.quatafen.book_reader.fragments.main.FeedFragment
import com.quatafen.book_reader.helpers.ServerHelper
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.ui.HomeActivity
import com.quatafen.book_reader.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class FeedAdapterTest : AppTest() {

    @Test
    fun tapLongPressAndRebindKeepTheClientsReaction() {
        val client = signUp("Irene")
        var postId: String? = null
        ServerHelper.postUser(Post(type = 15, text = "Hola", user = client, date_mobile = Date().toString()), { postId = it._id }, {})
        waitUntil { postId != null }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val path = "reactions/$postId/${client.uid}"

        /** The rows the feed now shows for the post. */
        fun rows(): List<View> {
            val feed = home.supportFragmentManager.findFragmentById(R.id.container) as FeedFragment
            val list = feed.requireView().findViewById<RecyclerView>(R.id.list_post)
            return (0 until list.childCount).map { list.getChildAt(it) }
                .filter { feed.listFeed.getOrNull(list.getChildAdapterPosition(it))?._id == postId }
        }
        fun button() = rows().first().findViewById<ReactButton>(R.id.button_reaction)
        fun assertRows(count: String?, icon: Int) = rows().forEach {
            val quantity = it.findViewById<TextView>(R.id.quantity_reactions)
            assertEquals(count, if (quantity.visibility == View.VISIBLE) quantity.text.toString() else null)
            if (count != null) assertEquals(View.VISIBLE, it.findViewById<ImageView>(icon).visibility)
        }
        waitUntil { rows().isNotEmpty() }

        button().performClick()
        settle()
        assertEquals("Like", dbValue("$path/type"))
        assertRows("1", R.id.ic_like)

        button().performClick()
        settle()
        assertNull(dbValue(path))
        assertRows(null, R.id.ic_like)

        button().performLongClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        settle()
        assertEquals("Love", dbValue("$path/type"))
        assertRows("1", R.id.ic_heart)

        // A new feed binds the rows again.
        val tabs = home.findViewById<AHBottomNavigation>(R.id.bottom_navigation)
        tabs.getChildAt(1).performClick()
        tabs.getChildAt(0).performClick()
        waitUntil { rows().isNotEmpty() && button().currentReaction.reactText == "Love" }
        assertRows("1", R.id.ic_heart)
    }
}
