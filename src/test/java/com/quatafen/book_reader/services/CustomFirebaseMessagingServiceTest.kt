/*
 * Feeds push payloads straight into CustomFirebaseMessagingService and inspects what
 * NotificationManager receives. A payload with no type, a type of "like", or only a name posts
 * nothing. A type of "enconding" posts a notification that opens HomeActivity. A type of "follow"
 * posts a notification titled with the follower's name that opens HomeActivity and then
 * ViewProfileActivity for the follower's uid, with or without a profile_url. A separate test
 * checks that onTokenRefresh logs the current token under the tag TOKEN.
 */
package com.quatafen.book_reader.services

import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import android.os.Looper
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.quatafen.book_reader.TestMedia
import com.quatafen.book_reader.ui.HomeActivity
import com.quatafen.book_reader.ui.ViewProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CustomFirebaseMessagingServiceTest {
    private val manager get() = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)

    /** Delivers a push message as the push service would and returns the notification it posted. */
    private fun receive(vararg data: Pair<String, String>): Notification? {
        // Clears earlier notifications so singleOrNull sees only this message's. Null means none
        // was posted, and it would also mean more than one was.
        manager.cancelAll()
        val message = RemoteMessage.Builder("x").apply { data.forEach { addData(it.first, it.second) } }.build()
        // A fresh service is created for each message and onMessageReceived is called directly,
        // just as the platform would deliver it.
        Robolectric.buildService(CustomFirebaseMessagingService::class.java).create().get().onMessageReceived(message)
        // Runs anything the service posted to the main looper before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(manager).allNotifications.singleOrNull()
    }

    /**
     * Lists the intents saved in the notification's PendingIntent. When there are several, they
     * form a back stack and the last one is the screen that opens on top.
     */
    private fun Notification.opens() = shadowOf(contentIntent).savedIntents.toList()

    @Test
    fun followAndEncodingMessagesPostNotificationsThatOpenTheirScreens() {
        assertNull(receive())
        assertNull(receive("type" to "like", "name" to "Ana"))
        assertNull(receive("name" to "Ana"))

        // The type value is spelled "enconding" here, and the service must post for exactly this
        // string.
        val encoded = receive("type" to "enconding")!!
        assertEquals("Tu video ya esta publico", encoded.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(HomeActivity::class.java.name, encoded.opens().last().component?.className)

        val picture = Uri.fromFile(TestMedia.install().addImage("ana.png", 1)).toString()
        // Both payloads must give the same title and intents, so a profile_url only adds the
        // picture.
        for (follow in listOf(receive("type" to "follow", "name" to "Ana", "uid" to "uid-ana"),
                receive("type" to "follow", "name" to "Ana", "uid" to "uid-ana", "profile_url" to picture))) {
            assertEquals("Ana ha empezado a seguirte", follow!!.extras.getString(Notification.EXTRA_TITLE))
            // Exactly two intents are destructured: HomeActivity underneath, with the follower's
            // profile on top.
            val (home, profile) = follow.opens()
            assertEquals(HomeActivity::class.java.name, home.component?.className)
            assertEquals(ViewProfileActivity::class.java.name, profile.component?.className)
            assertEquals("uid-ana", profile.getStringExtra("uid"))
        }
    }

    @Test
    fun tokenRefreshReadsTheToken() {
        Robolectric.buildService(CustomFirebaseIDService::class.java).create().get().onTokenRefresh()
        val token = FirebaseInstanceId.getInstance().token
        // The service must log the token with the exact format "TOKEN: " followed by the token.
        assertTrue(ShadowLog.getLogsForTag("TOKEN").any { it.msg == "TOKEN: $token" })
    }
}
