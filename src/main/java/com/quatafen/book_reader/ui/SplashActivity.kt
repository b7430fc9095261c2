/*
 * Chooses the first screen. On the first onResume it reads the stored client from LocalHelper and
 * starts LoginActivity when none is stored, otherwise HomeActivity, then finishes. The runOnce
 * flag makes a later resume finish the activity instead of routing again.
 */
package com.quatafen.book_reader.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.quatafen.book_reader.R
import com.quatafen.book_reader.auth.LoginActivity
import com.quatafen.book_reader.helpers.LocalHelper
import com.quatafen.book_reader.models.User

class SplashActivity : AppCompatActivity() {

    private lateinit var mAuth: FirebaseAuth
    /**
     * This flag is true only until the first onResume has routed.
     */
    private var runOnce: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies before the window and layout are
        // created.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    private fun handleDestination() {
        mAuth = FirebaseAuth.getInstance()
        val localHelper = LocalHelper(this)
        val client = localHelper.client
        routeToAppropriatePage(client)
    }

    override fun onResume() {
        super.onResume()
        if (runOnce) {
            this.handleDestination()
            runOnce = false
        } else {
            this.finish()
        }
    }

    private fun routeToAppropriatePage(client: User?) {
        if (client == null) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            startActivity(Intent(this, HomeActivity::class.java))
        }
        // Finishing here keeps the splash screen out of the back stack of either destination.
        this.finish()
    }
}
