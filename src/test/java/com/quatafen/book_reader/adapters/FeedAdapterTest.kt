/*
 * Runs HomeActivity under Robolectric against the stub server and checks how the feed adapters
 * bind rows. Each test signs users up and stores posts through AppTest, builds the activity, waits
 * until the list holds the expected number of posts, and then inspects the bound views. The tests
 * cover the layout chosen for each post type, the reuse of a gallery holder for a different post,
 * and how the reaction button, the Firebase reaction node and the counts stay in step across taps,
 * long presses and a rebind.
 */
package com.quatafen.book_reader.adapters

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amrdeveloper.reactbutton.ReactButton
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.R
import com.quatafen.book_reader.fragments.main.FeedFragment
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.models.Resource
import com.quatafen.book_reader.ui.HomeActivity
import com.quatafen.book_reader.ui.SplashActivity
import com.quatafen.book_reader.ui.ViewSingleImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class FeedAdapterTest : AppTest() {
    /**
     * Builds n gallery resources with distinct uris. Example: images(2) gives foto1.jpg and
     * foto2.jpg.
     */
    private fun images(n: Int) = ArrayList((1..n).map { Resource(remotePath = "file:///foto$it.jpg") })

    /**
     * Stores one post of each kind, one minute apart, and checks the views that each row shows.
     */
    @Test
    fun eachKindOfPostIsBoundInItsOwnLayout() {
        // Beto is not saved as the client, so Ana's feed is the one shown.
        val friend = signUp("Beto", saveAsClient = false)
        val me = signUp("Ana")
        // The friend's post is nine minutes old. The test expects seven rows, so that post shows
        // up only inside the share.
        val inner = postOn(friend, Post.TYPE_TEXT, "original", minutesAgo = 9)
        postOn(me, Post.TYPE_TEXT, "hola", minutesAgo = 0)
        postOn(me, Post.TYPE_GALLERY, "una", images(1), minutesAgo = 1)
        postOn(me, Post.TYPE_GALLERY, "dos", images(2), minutesAgo = 2)
        postOn(me, Post.TYPE_GALLERY, "cuatro", images(4), minutesAgo = 3)
        postOn(me, Post.TYPE_VIDEO, "video", arrayListOf(Resource(remotePath = "file:///v.mp4", isVideo = true)), minutesAgo = 4)
        postOn(me, Post.TYPE_SHARE, "mira", minutesAgo = 5, inner = inner)
        postOn(me, Post.TYPE_PHOTO_CHANGE, "nueva foto", minutesAgo = 6)

        // Building the activity starts the feed's asynchronous load, so the list is empty until
        // the server answers.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val list = home.findViewById<RecyclerView>(R.id.list_post)
        waitUntil { list.adapter!!.itemCount == 7 }
        val rows = (0 until 7).map {
            // Only rows near the screen are laid out. Each position is therefore scrolled into
            // view and the looper idled before its holder is read.
            list.scrollToPosition(it)
            shadowOf(Looper.getMainLooper()).idle()
            list.findViewHolderForAdapterPosition(it)!!.itemView
        }
        fun View.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
        fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

        // Rows follow the dates, newest first: "hola" at 0 minutes is first and "nueva foto" at 6
        // minutes is last.
        assertEquals(listOf("hola", "una", "dos", "cuatro", "video", "mira", "nueva foto"), rows.map { it.text(R.id.text_main) })
        // Destructuring seven rows needs the component6 and component7 extensions defined below.
        val (text, one, two, four, video, share, photo) = rows
        assertEquals(View.GONE, text.findViewById<View>(R.id.container_text).visibility)
        // The gallery slots grow with the image count. One image shows main_image only, two adds
        // second_container, and four shows all three plus black_quantity with the count 4.
        assertEquals(listOf(true, false, false), listOf(R.id.main_image, R.id.second_container, R.id.third_container).map { one.visible(it) })
        assertEquals(listOf(true, true, false), listOf(R.id.main_image, R.id.second_container, R.id.third_container).map { two.visible(it) })
        assertEquals(listOf(true, true, true, true), listOf(R.id.main_image, R.id.second_container, R.id.third_container, R.id.black_quantity).map { four.visible(it) })
        assertEquals("4", four.text(R.id.quantity_number))
        // A video row is identified by its thumnail view, and a photo-change row by its banner.
        assertNotNull(video.findViewById(R.id.thumnail))
        // The shared post is bound in a nested list, and its first child must show the inner
        // post's text and its author.
        val innerRow = share.findViewById<RecyclerView>(R.id.inner_adapter).getChildAt(0)
        assertEquals(listOf("original", "Beto"), listOf(innerRow.text(R.id.text_main), innerRow.text(R.id.name_user)))
        // The row's own actions are its last child; the inner row has a share_container too.
        val actions = (share as ViewGroup).getChildAt(share.childCount - 1)
        // A share row must not offer a share action of its own.
        assertEquals(View.GONE, actions.findViewById<View>(R.id.share_container).visibility)
        assertNotNull(photo.findViewById(R.id.banner))
        assertEquals("Ana", photo.text(R.id.name_user))
    }

    /**
     * Binds a one-image post and then a two-image post into the same gallery holder, the way
     * recycling would.
     */
    @Test
    fun aRecycledGalleryRowShowsBothImagesOfATwoImagePostAndOpensNothing() {
        val me = signUp("Ana")
        postOn(me, Post.TYPE_GALLERY, "una", images(1), minutesAgo = 0)
        postOn(me, Post.TYPE_GALLERY, "dos", images(2), minutesAgo = 1)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val list = home.findViewById<RecyclerView>(R.id.list_post)
        waitUntil { list.adapter!!.itemCount == 2 }
        val adapter = list.adapter as FeedAdapter
        // Creating the holder straight from the adapter keeps it out of the RecyclerView's pool,
        // so only the test binds it.
        val holder = adapter.createViewHolder(list, Post.TYPE_GALLERY)
        val image = holder.itemView.findViewById<View>(R.id.main_imageview)

        adapter.bindViewHolder(holder, 0)
        // A tap on the single image of row 0 opens ViewSingleImageActivity.
        image.performClick()
        assertEquals(ViewSingleImageActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        adapter.bindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.main_image).visibility)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.second_container).visibility)
        // The earlier read consumed the first intent, so null here means this tap started nothing.
        image.performClick()
        assertNull(shadowOf(home).nextStartedActivity)

        // The inner rows of shares show both images of a two-image post after a one-image post too.
        val inner = InnerFeedAdapter((home.supportFragmentManager.findFragmentById(R.id.container) as FeedFragment).listFeed, home)
        val innerHolder = inner.createViewHolder(list, Post.TYPE_GALLERY)
        inner.bindViewHolder(innerHolder, 0)
        inner.bindViewHolder(innerHolder, 1)
        assertEquals(View.VISIBLE, innerHolder.itemView.findViewById<View>(R.id.second_container).visibility)
    }

    /**
     * Kotlin's List declares only component1 to component5.
     */
    private operator fun <T> List<T>.component6() = this[5]
    private operator fun <T> List<T>.component7() = this[6]


    /**
     * Walks one reaction through a tap, a second tap, a long-press choice and a rebind. After each
     * step it checks both the database node and every visible row for the post.
     */
    @Test
    fun tapLongPressAndRebindKeepTheClientsReaction() {
        val client = signUp("Irene")
        val postId = postOn(client, Post.TYPE_TEXT, "Hola")._id
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Going through SplashActivity hands HomeActivity the intent the splash starts, just as at
        // launch.
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // Uses the same reactions/{post}/{uid} node that FirebaseHelper writes.
        val path = "reactions/$postId/${client.uid}"

        /** The rows the feed now shows for the post. */
        fun rows(): List<View> {
            val feed = home.supportFragmentManager.findFragmentById(R.id.container) as FeedFragment
            val list = feed.requireView().findViewById<RecyclerView>(R.id.list_post)
            return (0 until list.childCount).map { list.getChildAt(it) }
                .filter { feed.listFeed.getOrNull(list.getChildAdapterPosition(it))?._id == postId }
        }
        fun button() = rows().first().findViewById<ReactButton>(R.id.button_reaction)
        // A null count means the counter must be hidden. Otherwise the counter must show the count
        // and the given icon must be visible.
        fun assertRows(count: String?, icon: Int) = rows().forEach {
            val quantity = it.findViewById<TextView>(R.id.quantity_reactions)
            assertEquals(count, if (quantity.visibility == View.VISIBLE) quantity.text.toString() else null)
            if (count != null) assertEquals(View.VISIBLE, it.findViewById<ImageView>(icon).visibility)
        }
        waitUntil { rows().isNotEmpty() }

        // A tap sets the default reaction, stored as "Like", and settle lets the write and the
        // listener's update come back.
        button().performClick()
        settle()
        assertEquals("Like", dbValue("$path/type"))
        assertRows("1", R.id.ic_like)

        // A second tap on the same reaction deletes the node, and the counter hides again.
        button().performClick()
        settle()
        assertNull(dbValue(path))
        assertRows(null, R.id.ic_like)

        // A long press opens the chooser. Item 1 picks "Love", which replaces the entry.
        button().performLongClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        settle()
        assertEquals("Love", dbValue("$path/type"))
        assertRows("1", R.id.ic_heart)

        // A new feed binds the rows again.
        val tabs = home.findViewById<AHBottomNavigation>(R.id.bottom_navigation)
        // Switching to tab 1 and back to tab 0 builds a new feed whose rows are bound from
        // scratch.
        tabs.getChildAt(1).performClick()
        tabs.getChildAt(0).performClick()
        // Waiting for the button to read "Love" shows that the rebind restored the client's
        // reaction.
        waitUntil { rows().isNotEmpty() && button().currentReaction.reactText == "Love" }
        assertRows("1", R.id.ic_heart)
    }
}
