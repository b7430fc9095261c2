/*
 * Drives the comment screen through picking a photo from the gallery under Robolectric, and checks
 * both the list on screen and what reaches the database. A click on the gallery button asks for
 * write storage permission. Only a granted result starts an ACTION_PICK, and the picked URI is fed
 * back as an activity result. Each further pick reuses that same pick intent, so the one test can
 * cover several things in turn: a second upload racing a text comment, a URI with no file behind
 * it, and an upload that fails. Every step builds on the rows left by the steps before it.
 */
package com.quatafen.book_reader.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.R
import com.quatafen.book_reader.TestMedia
import com.quatafen.book_reader.helpers.FirebaseHelper
import com.quatafen.book_reader.models.Comment
import com.quatafen.book_reader.models.Post
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CommentImageTest : AppTest() {
    @Test
    fun pickedImageShowsAtOnceAndTheStoredCommentCarriesItsUrl() {
        val user = signUp("Ana")
        val media = TestMedia.install()
        val picture = media.addImage("foto.png", 1)
        val post = Post(_id = "p1", type = Post.TYPE_TEXT, text = "Hola", user = user)
        val screen = Robolectric.buildActivity(CommentActivity::class.java,
            Intent(app, CommentActivity::class.java).putExtra("post", post)).setup().get()
        val write = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Each call drains the activity's queue of started-for-result intents until it returns
        // null, keeping only the picks, so a call counts only picks started since the previous
        // call.
        val picks = { generateSequence { shadowOf(screen).nextStartedActivityForResult }.filter { it.intent.action == Intent.ACTION_PICK }.toList() }

        screen.findViewById<View>(R.id.galler_camera).performClick()
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(write.toList(), asked.requestedPermissions.toList())
        // The result is delivered by hand, because Robolectric does not answer permission requests
        // by itself.
        screen.onRequestPermissionsResult(9, write, intArrayOf(PackageManager.PERMISSION_DENIED))
        // The same request object means the denial did not lead to a second permission request.
        assertSame(asked, shadowOf(screen).lastRequestedPermission)
        assertEquals(0, picks().size)

        screen.findViewById<View>(R.id.galler_camera).performClick()
        // The permission is granted in the shadow app first, so any check the screen makes after
        // the result agrees with the granted result.
        shadowOf(app).grantPermissions(*write)
        screen.onRequestPermissionsResult(9, write, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val pick = picks().single()
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(media.uriOf(picture)))
        val list = screen.findViewById<RecyclerView>(R.id.list_comments)
        // The photo row exists as soon as the result arrives, before its upload has finished.
        assertEquals(1, list.adapter!!.itemCount)

        var stored: List<Comment>? = null
        waitUntil {
            // The query is issued again on each check, since one answer may come before the
            // comment is written.
            FirebaseHelper.getCommentsFromPost(post) { stored = it }
            stored?.isNotEmpty() == true
        }
        val comment = stored!!.single()
        assertEquals(Comment.TYPE_PHOTO, comment.type)
        assertStored(comment.source)
        assertEquals(user.uid, comment.user?.uid)
        val row = list.getChildAt(0).findViewById<ImageView>(R.id.image_view)
        assertEquals(View.VISIBLE, row.visibility)
        // The row's picture loads asynchronously, so the test waits for it rather than asserting
        // at once.
        waitUntil { row.drawable != null }

        // A text sent while a second image still uploads: both rows end up sent.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(media.uriOf(picture)))
        screen.findViewById<EditText>(R.id.edit_text).setText("Bonita")
        screen.findViewById<View>(R.id.status_comment).performClick()
        // Three entries are the first photo, the second photo and the text "Bonita".
        waitUntil { (dbValue("comments/p1") as Map<*, *>).size == 3 }
        settle()
        // Rows 1 and 2 are the second photo and the text; a hidden loading container marks each as
        // sent. Each row is scrolled into view first, since off-screen positions have no view
        // holder.
        assertEquals(listOf(View.GONE, View.GONE), (1..2).map { list.scrollToPosition(it); settle(50); list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.container_loading).visibility })

        // A pick that has no file, and an upload that fails, leave no row behind.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "99")))
        // Storage is pointed at a new path from storage, and the upload that follows is expected
        // to fail with the dialog below.
        System.setProperty("firebase.storage.dir", storage.newFile().path)
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(media.uriOf(picture)))
        waitUntil { ShadowDialog.getLatestDialog() != null }
        assertEquals("No se pudo subir el archivo", (ShadowDialog.getLatestDialog() as SweetAlertDialog).contentText)
        // Still 3 rows: the two photos and the text. Neither the fileless pick nor the failed
        // upload added one.
        assertEquals(3, list.adapter!!.itemCount)
    }
}
