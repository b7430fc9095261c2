/*
 * Exercises the home feed against real posts created through postOn. The first test covers which
 * posts are shown (the user's own and those of followed users) and their newest-first order. It
 * also covers two ways of reloading: a pull-to-refresh gesture and the LOCAL_BROADCAST_UPDATE_FEED
 * broadcast. Other tests cover a feed fragment whose data arrives after its view is gone, the
 * empty-feed button that opens SearchActivity, and deleting a post from its popup menu. shown()
 * reads the rows currently attached to the RecyclerView, so the tall screen qualifier is what lets
 * it see every row.
 */
package com.quatafen.book_reader.fragments.main

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inspector.WindowInspector
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.Constants
import com.quatafen.book_reader.R
import com.quatafen.book_reader.helpers.LocalHelper
import com.quatafen.book_reader.helpers.ServerHelper
import com.quatafen.book_reader.models.FollowUser
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.ui.HomeActivity
import com.quatafen.book_reader.ui.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A 2000dp-tall screen lays out every row at once. shown() only reads attached children, so a
 * shorter screen could hide rows from it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class FeedFragmentTest : AppTest() {
    private lateinit var home: HomeActivity
    /**
     * A getter rather than a stored value, so every read finds the list in whatever view home
     * currently shows.
     */
    private val list get() = home.findViewById<RecyclerView>(R.id.list_post)

    private fun openFeed() {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    /** The texts of the rows on screen, top to bottom. */
    private fun shown(): List<String> {
        // Advances the main looper clock by 50 ms so that posted layout and adapter updates run
        // before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // A row without text_main, such as the empty-feed row, comes out as the string "null",
        // because toString is called on a null text.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.text_main)?.text.toString() }
    }

    @Test
    fun showsOwnAndFollowedPostsNewestFirstAndReloads() {
        val friend = signUp("Beto", saveAsClient = false)
        val stranger = signUp("Carla", saveAsClient = false)
        val me = signUp("Ana")
        var followed = false
        // The feed should contain friend's posts because of this follow. Carla is never followed,
        // so her post "ajena" must stay out.
        ServerHelper.followUser(FollowUser(friend, me, true), { followed = true }, {})
        waitUntil { followed }
        // minutesAgo sets the post times. Here "mía antigua" is 5 minutes old and "de Beto" is 1
        // minute old, so "de Beto" must come first.
        postOn(me, Post.TYPE_TEXT, "mía antigua", minutesAgo = 5)
        postOn(friend, Post.TYPE_TEXT, "de Beto", minutesAgo = 1)
        postOn(stranger, Post.TYPE_TEXT, "ajena")
        openFeed()
        waitUntil { shown() == listOf("de Beto", "mía antigua") }
        // Waits another 500 ms and checks again, so that a later reload neither reorders nor adds
        // rows.
        settle(500)
        assertEquals(listOf("de Beto", "mía antigua"), shown())

        // Pull to refresh: drag the list down and let go. Robolectric never ends the spinner's view
        // animation, which is what hands a finished pull to the listener, so that step calls it.
        postOn(me, Post.TYPE_TEXT, "nueva")
        val swipe = home.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // All four events share one downTime, so SwipeRefreshLayout reads them as a single
        // gesture.
        val t = SystemClock.uptimeMillis()
        // The drag goes from y=10 to y=400, which is far past the distance needed to trigger a
        // refresh. The small move to 60 first starts the drag.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f,
                MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f)) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, y, 0))
        }
        // Releasing past the trigger distance puts the layout in the refreshing state before the
        // listener is invoked below.
        assertTrue(swipe.isRefreshing)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The reload must show the new post on top and also end the spinner.
        waitUntil { shown() == listOf("nueva", "de Beto", "mía antigua") && !swipe.isRefreshing }

        postOn(friend, Post.TYPE_TEXT, "otra de Beto")
        // The broadcast alone must make the feed reload: the new post appears first and the count
        // becomes 4.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(Constants.LOCAL_BROADCAST_UPDATE_FEED))
        waitUntil { shown().first() == "otra de Beto" && shown().size == 4 }
    }

    @Test
    fun aFeedLeftBeforeItsAnswersAndPictureArriveDoesNotCrash() {
        val me = signUp("Ana")
        // The profile picture points at a missing file, so the picture load ends in failure while
        // the tabs are being switched.
        me.profile_url = "file:///no/existe.png"
        LocalHelper(app).setClient(me)
        postOn(me, Post.TYPE_TEXT, "hola")
        openFeed()
        settle()
        // A new feed tab, left at once for the videos: its answers come when its view is gone.
        val tabs = home.findViewById<AHBottomNavigation>(R.id.bottom_navigation)
        // Executing the transactions now makes findFragmentById return this new feed fragment
        // before it is replaced.
        tabs.getChildAt(0).performClick()
        home.supportFragmentManager.executePendingTransactions()
        val left = home.supportFragmentManager.findFragmentById(R.id.container) as FeedFragment
        tabs.getChildAt(1).performClick()
        home.supportFragmentManager.executePendingTransactions()
        // The replaced fragment still receives its one post in listFeed after its view has been
        // destroyed, and this must not crash.
        waitUntil { left.listFeed.size == 1 }
        settle()
        // Going back shows a feed again, which must still list the post.
        home.onBackPressed()
        waitUntil { shown() == listOf("hola") }
    }

    @Test
    fun emptyFeedOffersVerifiedPages() {
        signUp("Ana")
        openFeed()
        // With no posts, the first row holds the search_pages button. The row is polled for
        // because it appears only after the empty answer arrives.
        waitUntil { list.getChildAt(0)?.findViewById<Button>(R.id.search_pages) != null }
        list.getChildAt(0).findViewById<Button>(R.id.search_pages).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, next.component?.className)
        // The button must ask SearchActivity for verified pages through the boolean extra
        // isSearchingVerified.
        assertTrue(next.getBooleanExtra("isSearchingVerified", false))
    }

    @Test
    fun deletingOwnPostFromItsMenuRemovesIt() {
        val me = signUp("Ana")
        postOn(me, Post.TYPE_TEXT, "se queda", minutesAgo = 1)
        postOn(me, Post.TYPE_TEXT, "se va")
        openFeed()
        waitUntil { shown() == listOf("se va", "se queda") }
        list.getChildAt(0).findViewById<View>(R.id.options).performClick()
        // Runs the queued work so the popup window exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // The post's menu is an AppCompat popup: its list is the last window on screen.
        val menu = WindowInspector.getGlobalWindowViews().last().findFirst(ListView::class.java)!!
        assertEquals("Eliminar", (menu.adapter.getItem(0) as MenuItem).title)
        // Clicking position 0 picks "Eliminar". The row must disappear locally and then from the
        // server's posts.
        menu.performItemClick(null, 0, 0)
        waitUntil { shown() == listOf("se queda") }
        waitUntil { postsOnServer(me).map { it.text } == listOf("se queda") }
    }

    /**
     * Searches depth-first and returns the first view of the type in pre-order, starting with the
     * view itself.
     */
    private fun <T : View> View.findFirst(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findFirst(type) }
        else -> null
    }
}
