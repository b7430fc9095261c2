/*
 * Opens the replies screen with no extras and checks that the first child of its layout root reads
 * "Respuestas"; it needs no signed-up user, so it does not extend AppTest.
 */
package com.quatafen.book_reader.ui

import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReplayCommentActivityTest {

    @Test
    fun opensWithItsLayout() {
        val screen = Robolectric.buildActivity(ReplayCommentActivity::class.java).setup().get()
        val layout = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals("Respuestas", (layout.getChildAt(0) as TextView).text.toString())
    }
}
