/*
 * Checks the user-type picker screen: it reads the titles from the bundled election_user.json,
 * expects one list row per title with the first row showing the first title, and expects a tap on
 * that row to close the screen.
 */
package com.quatafen.book_reader.auth

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quatafen.book_reader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChooseTypeUserActivityTest {

    @Test
    fun listsTheTypesFromTheAssetAndATapCloses() {
        // The titles are matched with a regex rather than parsed as JSON, so every "title" key in
        // the file counts, even a nested one. The adapter's item count must equal the number of
        // matches.
        val titles = Regex("\"title\":\\s*\"([^\"]*)\"").findAll(
            RuntimeEnvironment.getApplication().assets.open("election_user.json").reader().readText()
        ).map { it.groupValues[1] }.toList()
        val screen = Robolectric.buildActivity(ChooseTypeUserActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.list_type_user)
        assertEquals(titles.size, list.adapter!!.itemCount)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(titles[0], first.findViewById<TextView>(R.id.titleTxt).text.toString())
        // The click goes to card_container, not to the row's root view, so that child is what must
        // carry the click listener.
        first.findViewById<android.view.View>(R.id.card_container).performClick()
        assertTrue(screen.isFinishing)
    }
}
