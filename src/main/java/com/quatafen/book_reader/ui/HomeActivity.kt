/*
 * Runs the app's main screen, a five-tab bottom bar whose selections swap fragments into the
 * container view, except the third tab, which opens GalleryActivity instead. onCreate builds the
 * tab items, styles the bar, shows an initial FeedFragment and only then installs the tab
 * listener. Building the items also sends the Firebase device token to FirebaseHelper when one is
 * available. Every fragment change goes through setUpFragment. The profile tab hands this activity
 * to ProfileFragment as its listener; onLogout clears the stored client and saved post, signs out
 * and returns to LoginActivity.
 */
package com.quatafen.book_reader.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.google.firebase.iid.FirebaseInstanceId
import com.quatafen.book_reader.FragmentListener
import com.quatafen.book_reader.R
import com.quatafen.book_reader.auth.LoginActivity
import com.quatafen.book_reader.fragments.main.FeedFragment
import com.quatafen.book_reader.fragments.main.MarketPlaceFragment
import com.quatafen.book_reader.fragments.main.ProfileFragment
import com.quatafen.book_reader.fragments.main.VideoFragment
import com.quatafen.book_reader.helpers.FirebaseHelper
import com.quatafen.book_reader.helpers.LocalHelper
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : AppCompatActivity(), FragmentListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // Items must be added before the listener is used, because onTabSelected maps positions 0
        // to 4 to the items in the order they are added here.
        generateBottomFragment()

        bottom_navigation.defaultBackgroundColor = this.resources.getColor(R.color.colorPrimary)
        bottom_navigation.titleState = AHBottomNavigation.TitleState.ALWAYS_HIDE
        bottom_navigation.accentColor = Color.WHITE
        bottom_navigation.inactiveColor = Color.parseColor("#bdbdbd")
        // On a first launch the container is still empty, so this replace adds no back stack
        // entry.
        setUpFragment(FeedFragment())

        bottom_navigation?.setOnTabSelectedListener(object : AHBottomNavigation.OnTabSelectedListener {
            @SuppressLint("CommitTransaction")
            override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {
                // wasSelected is ignored, so tapping the current tab again builds a fresh fragment
                // and pushes another back stack entry.
                when (position) {
                    0 -> {
                        setUpFragment(FeedFragment())
                    }
                    1 -> {
                        setUpFragment(VideoFragment())
                    }
                    2 -> {
                        startActivity(Intent(this@HomeActivity, GalleryActivity::class.java))
                    }
                    3 -> {
                        setUpFragment(MarketPlaceFragment())
                    }
                    4 -> {
                        val profileFragment = ProfileFragment()
                        // The listener is set before the commit, so the fragment has its logout
                        // target from the start.
                        profileFragment.listener = this@HomeActivity
                        setUpFragment(profileFragment)
                    }
                }

                return true
            }
        })
    }

    private fun generateBottomFragment() {
        // Every title is the same placeholder, but onCreate sets the bar to ALWAYS_HIDE, so only
        // the icons show.
        bottom_navigation?.addItem(AHBottomNavigationItem("1", R.drawable.ic_home_black_24dp))
        bottom_navigation?.addItem(AHBottomNavigationItem("1", R.drawable.ic_ondemand_video_black_24dp))
        bottom_navigation?.addItem(AHBottomNavigationItem("1", R.drawable.ic_add_box_black_24dp))
        bottom_navigation?.addItem(AHBottomNavigationItem("1", R.drawable.ic_baseline_store_24))
        bottom_navigation?.addItem(AHBottomNavigationItem("1", R.drawable.ic_person_black_24dp))
        this.updateDeviceToken()
    }

    private fun updateDeviceToken() {
        // The token can be null before Firebase has generated one; in that case nothing is sent
        // and nothing retries here.
        val deviceToken = FirebaseInstanceId.getInstance().token
        if (deviceToken != null) FirebaseHelper.updateDeviceToken(deviceToken)
    }

    private fun setUpFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment)
        // Every later switch goes on the back stack, so Back steps through earlier tabs one at a
        // time and leaves the app from the first feed.
        if (supportFragmentManager.findFragmentById(R.id.container) != null) transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onLogout() {
        val localHelper = LocalHelper(this)
        // SplashActivity routes to LoginActivity whenever the stored client is null, so clearing
        // it keeps later launches on the login screen.
        localHelper.setClient(null)
        localHelper.setPostSaved(null)
        FirebaseHelper.logOut()
        startActivity(Intent(this, LoginActivity::class.java))
        // Finishing removes this screen, so Back from LoginActivity cannot return to the
        // signed-out home.
        this.finish()
    }
}
