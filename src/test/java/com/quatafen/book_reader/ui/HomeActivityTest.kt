/*
 * Opens HomeActivity with the intent SplashActivity starts, after a user has signed up. It checks
 * that the device token is saved for the user, which fragment each bottom tab shows, and that
 * logging out from the profile clears everything local and routes both home and a new splash to
 * login.
 */
package com.quatafen.book_reader.ui

import android.widget.Button
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.R
import com.quatafen.book_reader.auth.LoginActivity
import com.quatafen.book_reader.fragments.main.FeedFragment
import com.quatafen.book_reader.fragments.main.MarketPlaceFragment
import com.quatafen.book_reader.fragments.main.ProfileFragment
import com.quatafen.book_reader.fragments.main.VideoFragment
import com.quatafen.book_reader.helpers.LocalHelper
import com.quatafen.book_reader.models.Post
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest : AppTest() {

    private fun openHome(): HomeActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The home screen is built from the splash's own started intent, so it gets the same
        // extras as in the app.
        return Robolectric.buildActivity(HomeActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }

    /**
     * Clicks the tab at that child index of the bottom bar. It returns whatever fragment then sits
     * in the container, which may be null or unchanged for a tab that starts an activity.
     */
    private fun HomeActivity.tap(tab: Int): Any? {
        findViewById<AHBottomNavigation>(R.id.bottom_navigation).getChildAt(tab).performClick()
        settle(100)
        return supportFragmentManager.findFragmentById(R.id.container)
    }

    @Test
    fun tabsShowTheirScreensAndDeviceTokenIsStored() {
        val user = signUp("Sofia")
        val home = openHome()
        assertEquals(FirebaseInstanceId.getInstance().token, dbValue("users/${user.uid}/device_token"))

        assertTrue(home.tap(1) is VideoFragment)
        assertTrue(home.tap(3) is MarketPlaceFragment)
        assertTrue(home.tap(4) is ProfileFragment)
        assertTrue(home.tap(0) is FeedFragment)
        // Tab 2 opens the gallery as a new activity instead of showing a fragment.
        home.tap(2)
        assertEquals(GalleryActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }

    @Test
    fun logoutFromProfileClearsClientAndRoutesToLogin() {
        signUp("Diego")
        // A saved post is stored first, so that clearing it on logout can be seen.
        LocalHelper(app).setPostSaved(arrayListOf(Post(_id = "p-guardado", type = 15)))
        val home = openHome()
        (home.tap(4) as ProfileFragment).requireView().findViewById<Button>(R.id.logout).performClick()

        assertNull(LocalHelper(app).client)
        assertNull(LocalHelper(app).getPostSaved())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        assertTrue(home.isFinishing)
        // A fresh splash after logout must also go to login, since no client is left saved.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }
}
