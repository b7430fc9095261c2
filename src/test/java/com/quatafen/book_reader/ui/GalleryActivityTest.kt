/*
 * Exercises the gallery picker against 14 fake images, plus videos where a test adds them. It
 * covers paging, newest-first order, single and multiple picks, the image/video spinner and the
 * storage permission. Each test opens the activity through open, which can grant write storage
 * first. It then acts on grid cells through cell and tap, and finishes with next, which checks the
 * hand-off to the upload screen and returns the picked file names. The real-spinner property is
 * set before each test and cleared after it, so it does not leak into other test classes.
 */
package com.quatafen.book_reader.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Parcel
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.R
import com.quatafen.book_reader.TestMedia
import com.quatafen.book_reader.TextureVideoView
import com.quatafen.book_reader.models.Resource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleryActivityTest : AppTest() {
    private lateinit var media: TestMedia
    private val write = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Before
    fun addImages() {
        // Robolectric's spinner otherwise reports a selection at once and without its view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        media = TestMedia.install()
        // Taken at times 0..13, stored out of order.
        for (t in listOf(5, 0, 13, 7, 2, 11, 9, 1, 12, 4, 8, 3, 10, 6)) media.addImage("img$t.png", t.toLong())
    }

    @After
    fun realSpinnerOff() {
        // Cleared so later tests in the same JVM get Robolectric's default spinner again.
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    private fun open(isVideo: Boolean = false, granted: Boolean = true): GalleryActivity {
        // The grant must come before setup, so the activity already has permission when it is
        // created.
        if (granted) shadowOf(app).grantPermissions(*write)
        val intent = Intent(app, GalleryActivity::class.java).putExtra("isVideo", isVideo)
        return Robolectric.buildActivity(GalleryActivity::class.java, intent).setup().get().also { settle(50) }
    }

    private val GalleryActivity.grid get() = findViewById<RecyclerView>(R.id.recyclerView)

    private fun GalleryActivity.cell(position: Int): View {
        // RecyclerView only keeps holders for laid-out positions, so the cell is scrolled in
        // before its holder is looked up; otherwise the lookup returns null.
        grid.scrollToPosition(position)
        settle(50)
        return grid.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun GalleryActivity.tap(position: Int) = cell(position).findViewById<View>(R.id.image).performClick().also { settle(50) }

    /**
     * Clicks next and expects UploadMediaActivity to start while the gallery finishes. It returns
     * the picked files' names in the order they were passed on.
     */
    private fun GalleryActivity.next(): List<String> {
        findViewById<View>(R.id.next_button).performClick()
        val started = shadowOf(this).nextStartedActivity
        assertEquals(UploadMediaActivity::class.java.name, started.component?.className)
        assertTrue(isFinishing)
        val list = started.getParcelableArrayListExtra<Resource>("list")!!
        // The extras reach the next screen as a parcel; each resource must come back the same.
        val parcel = Parcel.obtain().apply { started.writeToParcel(this, 0); setDataPosition(0) }
        assertEquals(list, Intent.CREATOR.createFromParcel(parcel).getParcelableArrayListExtra<Resource>("list"))
        return list.map { File(it.localPath!!).name }
    }

    /**
     * Asserts the main video view's player has started and is playing this exact file.
     */
    private fun GalleryActivity.plays(video: File) {
        val player = shadowOf(findViewById<TextureVideoView>(R.id.main_video).mediaPlayer)
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(video)), player.dataSource)
    }

    @Test
    fun imagesNewestFirstInPagesAndSeveralPickedAndUnpicked() {
        val gallery = open()
        // Only the first 12 of the 14 images are loaded at first.
        assertEquals(12, gallery.grid.adapter!!.itemCount)
        val preview = gallery.findViewById<ImageView>(R.id.main_image)
        waitUntil { preview.drawable != null }
        // Scrolling far past the end makes the grid load the last page, bringing the count to 14.
        gallery.grid.scrollBy(0, 5000)
        settle(50)
        assertEquals(14, gallery.grid.adapter!!.itemCount)

        // Turns on multiple selection. Position 0 (img13) is already picked, so tapping 3 then 1
        // then 3 picks and unpicks img10 and leaves img12 picked.
        gallery.findViewById<View>(R.id.container_selectable).performClick()
        gallery.tap(3)
        gallery.tap(1)
        gallery.tap(3)
        assertTrue(gallery.cell(1).findViewById<RadioButton>(R.id.radio_button).isChecked)
        assertTrue(!gallery.cell(3).findViewById<RadioButton>(R.id.radio_button).isChecked)
        // The newest image is preselected when the gallery opens.
        assertEquals(listOf("img13.png", "img12.png"), gallery.next())
    }

    @Test
    fun videosListWithDurationsAndPlayTheChosenOne() {
        // Video a is newer (time 20 against 15), so it comes first and is preselected.
        val first = media.addVideo("a.mp4", 20, 125000)
        val second = media.addVideo("b.mp4", 15, 5000)
        val gallery = open(isVideo = true)
        assertEquals(2, gallery.grid.adapter!!.itemCount)
        // Durations 125000 and 5000 show as "2:5" and "0:5": minutes, then seconds without zero
        // padding.
        assertEquals(listOf("2:5", "0:5"), (0..1).map { gallery.cell(it).findViewById<TextView>(R.id.container_duration).text.toString() })
        gallery.plays(first)
        gallery.tap(1)
        gallery.plays(second)
        assertEquals(listOf("b.mp4"), gallery.next())

        val switching = open()
        // Spinner position 1 is the video list and 0 is the image list.
        switching.findViewById<Spinner>(R.id.spinner_type).setSelection(1)
        settle(50)
        assertEquals(2, switching.grid.adapter!!.itemCount)
        switching.plays(first)
        switching.findViewById<Spinner>(R.id.spinner_type).setSelection(0)
        settle(50)
        assertEquals(12, switching.grid.adapter!!.itemCount)
    }

    @Test
    fun switchingListsDropsThePicksAndTheMultipleSelection() {
        media.addVideo("a.mp4", 20, 5000)
        val gallery = open()
        val spinner = gallery.findViewById<Spinner>(R.id.spinner_type)
        val toggle = gallery.findViewById<View>(R.id.container_selectable)
        toggle.performClick()
        gallery.tap(1)
        spinner.setSelection(1)
        settle(50)
        // In the video list the radio buttons are hidden, so multiple selection is off there.
        assertEquals(View.GONE, gallery.cell(0).findViewById<View>(R.id.radio_button).visibility)
        spinner.setSelection(0)
        settle(50)
        // The multiple-selection toggle comes back once the image list returns.
        assertEquals(View.VISIBLE, toggle.visibility)
        assertEquals(listOf("img13.png"), gallery.next())
    }

    @Test
    fun withoutStoragePermissionAsksAndADenialCloses() {
        val denied = open(granted = false)
        assertEquals(write.toList(), shadowOf(denied).lastRequestedPermission.requestedPermissions.toList())
        denied.onRequestPermissionsResult(MY_PERMISSIONS_REQUEST_STORAGE, write, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(denied.isFinishing)

        val granted = open(granted = false)
        // The grid stays empty until the grant arrives.
        assertEquals(0, granted.grid.adapter!!.itemCount)
        shadowOf(app).grantPermissions(*write)
        granted.onRequestPermissionsResult(MY_PERMISSIONS_REQUEST_STORAGE, write, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(12, granted.grid.adapter!!.itemCount)
    }
}
