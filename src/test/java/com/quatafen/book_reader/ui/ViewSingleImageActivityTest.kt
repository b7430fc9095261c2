/*
 * Robolectric test of the path from the home feed to the single-image viewer. It posts one gallery
 * image for a new user and taps the first feed row's main image. It then checks that the captured
 * intent targets ViewSingleImageActivity with the image URI string under "image". Finally it
 * builds that activity from the same intent, waits for a drawable and checks that the close button
 * finishes it.
 */
package com.quatafen.book_reader.ui

import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.R
import com.quatafen.book_reader.TestMedia
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.models.Resource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewSingleImageActivityTest : AppTest() {

    @Test
    fun aOneImageFeedRowOpensTheImageAndCloseClosesIt() {
        val user = signUp("Ana")
        val image = Uri.fromFile(TestMedia.install().addImage("foto.png", 1)).toString()
        postOn(user, Post.TYPE_GALLERY, source = arrayListOf(Resource(remotePath = image)))

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val feed = home.findViewById<RecyclerView>(R.id.list_post)
        waitUntil { feed.childCount > 0 }
        feed.getChildAt(0).findViewById<ImageView>(R.id.main_imageview).performClick()
        // Robolectric only records this launch and does not start the target, so the viewer is
        // built below from the captured intent itself.
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(ViewSingleImageActivity::class.java.name, opened.component?.className)
        // The extra must carry the URI string exactly as it was posted.
        assertEquals(image, opened.getStringExtra("image"))

        val viewer = Robolectric.buildActivity(ViewSingleImageActivity::class.java, opened).setup().get()
        // Polls until the viewer has set a drawable on its image view, which shows the URI from
        // the extra reached it.
        waitUntil { viewer.findViewById<ImageView>(R.id.single_image).drawable != null }
        viewer.findViewById<View>(R.id.close_button).performClick()
        assertTrue(viewer.isFinishing)
    }
}
