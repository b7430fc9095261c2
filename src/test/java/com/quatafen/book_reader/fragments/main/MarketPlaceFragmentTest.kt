/*
 * Opens the store tab (position 3) and checks its nested lists. The outer RecyclerView has 10
 * rows, and its first row contains an inner two-column grid of 10 products whose first item has an
 * image drawable.
 */
package com.quatafen.book_reader.fragments.main

import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.R
import com.quatafen.book_reader.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MarketPlaceFragmentTest : AppTest() {

    @Test
    fun storeTabShowsProductRows() {
        signUp("Ana")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<AHBottomNavigation>(R.id.bottom_navigation).getChildAt(3).performClick()
        // The tab switch replaces the fragment asynchronously, so the test polls for the fragment
        // type before reading its view.
        waitUntil { home.supportFragmentManager.findFragmentById(R.id.container) is MarketPlaceFragment }
        val rows = home.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
            .findViewById<RecyclerView>(R.id.list_products)
        waitUntil { rows.childCount > 0 }
        assertEquals(10, rows.adapter!!.itemCount)
        // The inner grid reuses the id list_products, so this lookup starts from the first outer
        // row rather than from the fragment view.
        val products = rows.getChildAt(0).findViewById<RecyclerView>(R.id.list_products)
        assertEquals(2, (products.layoutManager as GridLayoutManager).spanCount)
        assertEquals(10, products.adapter!!.itemCount)
        assertNotNull(products.getChildAt(0).findViewById<ImageView>(R.id.image_container).drawable)
    }
}
