/*
 * Covers the profile tab for the client. It checks the name, the handle derived from it, the
 * profile picture and the posts. Then it picks a new picture through ACTION_PICK and expects the
 * new URL to reach three places: local storage (through assertStored), the client saved locally,
 * and the server user. It then expects the view to show the new image. Pictures are told apart by
 * the colour of their centre pixel. Finally, a profile tab left at once must still fill its
 * PostFragment.
 */
package com.quatafen.book_reader.fragments.main

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.R
import com.quatafen.book_reader.TestMedia
import com.quatafen.book_reader.fragments.users.PostFragment
import com.quatafen.book_reader.helpers.LocalHelper
import com.quatafen.book_reader.helpers.ServerHelper
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.models.User
import com.quatafen.book_reader.ui.HomeActivity
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import de.hdodenhof.circleimageview.CircleImageView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileFragmentTest : AppTest() {
    /**
     * Masks off the alpha byte so the result compares directly with RGB values such as 0xcc0000.
     */
    private fun CircleImageView.centre() = (drawable as BitmapDrawable).bitmap.run { getPixel(width / 2, height / 2) and 0xffffff }

    @Test
    fun showsTheClientAndANewPictureIsUploadedSavedAndShown() {
        val media = TestMedia.install()
        val user = signUp("Ana Gil")
        // The client's current picture is a file whose colour centre() should read back as
        // 0xcc0000. It is saved through LocalHelper so the profile shows it.
        user.profile_url = Uri.fromFile(media.addImage("antes.png", 1, 0xcc0000)).toString()
        LocalHelper(app).setClient(user)
        val chosen = media.addImage("nueva.png", 2, 0x00cc00)
        postOn(user, Post.TYPE_TEXT, "Hola")

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val tabs = home.findViewById<AHBottomNavigation>(R.id.bottom_navigation)
        tabs.getChildAt(4).performClick()
        settle()
        val profile = home.supportFragmentManager.findFragmentById(R.id.container) as ProfileFragment
        val view = profile.requireView()
        assertEquals("Ana Gil", view.findViewById<TextView>(R.id.name_profile).text.toString())
        // The handle is derived from the name: "Ana Gil" becomes "@ana_gil".
        assertEquals("@ana_gil", view.findViewById<TextView>(R.id.sub_id).text.toString())
        val picture = view.findViewById<CircleImageView>(R.id.profile_picture)
        waitUntil { picture.drawable is BitmapDrawable && picture.centre() == 0xcc0000 }
        val posts = view.findViewById<RecyclerView>(R.id.list_post_user)
        waitUntil { posts.adapter?.itemCount == 1 }

        picture.performClick()
        // A click on the picture must start an ACTION_PICK activity for a result. The test answers
        // it directly with the uri of nueva.png.
        val pick = shadowOf(home).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(media.uriOf(chosen)))
        // The upload is asynchronous, so the test polls until the saved client's URL differs from
        // the old file URL.
        waitUntil { LocalHelper(app).client?.profile_url != user.profile_url }
        val url = LocalHelper(app).client!!.profile_url!!
        assertStored(url)
        var onServer: User? = null
        ServerHelper.login(user.uid!!, { onServer = it }, {})
        waitUntil { onServer != null }
        // The server user must hold exactly the URL that was saved locally.
        assertEquals(url, onServer!!.profile_url)
        // The view must switch to the new picture, whose centre reads 0x00cc00.
        waitUntil { picture.centre() == 0x00cc00 }

        // A new profile tab, left at once for the feed: its posts come when its view is gone.
        tabs.getChildAt(4).performClick()
        home.supportFragmentManager.executePendingTransactions()
        // The posts list lives in a PostFragment nested in the profile's child fragment manager
        // under container_posts.
        val left = (home.supportFragmentManager.findFragmentById(R.id.container) as ProfileFragment)
            .childFragmentManager.findFragmentById(R.id.container_posts) as PostFragment
        tabs.getChildAt(0).performClick()
        home.supportFragmentManager.executePendingTransactions()
        // After switching to tab 0, the detached PostFragment still receives the one post into
        // postToShow.
        waitUntil { left.postToShow.size == 1 }
    }
}
