package com.quatafen.book_reader.ui

import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.quatafen.book_reader.R
import com.quatafen.book_reader.auth.LoginActivity
import com.quatafen.book_reader.fragments.main.FeedFragment
import com.quatafen.book_reader.helpers.LocalHelper
import com.quatafen.book_reader.models.User
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0)
        System.setProperty("server.url", "http://127.0.0.1:${server.port}/")
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun withoutSavedClientOpensLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun withSavedClientOpensHomeOnTheFeed() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@correo.com", "secreto1")
        shadowOf(Looper.getMainLooper()).idle()
        val uid = FirebaseAuth.getInstance().uid
        LocalHelper(RuntimeEnvironment.getApplication()).setClient(User(_id = "u1", uid = uid, user_name = "Ana", secondary_id = "@ana"))

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component?.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.container) is FeedFragment)
    }
}
