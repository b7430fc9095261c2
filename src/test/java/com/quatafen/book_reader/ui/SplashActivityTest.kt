/*
 * Checks where the splash screen routes. With nothing signed up it opens login and finishes
 * itself. After signUp("Ana") it opens home, and home, built from the splash's intent, shows the
 * feed fragment.
 */
package com.quatafen.book_reader.ui

import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.R
import com.quatafen.book_reader.auth.LoginActivity
import com.quatafen.book_reader.fragments.main.FeedFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest : AppTest() {

    @Test
    fun withoutSavedClientOpensLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun withSavedClientOpensHomeOnTheFeed() {
        signUp("Ana")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component?.className)
        // Home is built from the exact intent the splash started, so any extras the splash sets
        // are present.
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        settle()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.container) is FeedFragment)
    }
}
