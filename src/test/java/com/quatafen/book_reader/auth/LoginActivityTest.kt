/*
 * Drives the login screen through its form. It opens the screen the way the app does, from the
 * intent SplashActivity fires, then sets both fields and clicks the button. One test signs in and
 * expects HomeActivity and a saved client. Another walks through the failures in a fixed order:
 * local validation, a wrong password, and an account that exists in Firebase auth but not on the
 * server. A third checks the register and forgot-password links. Because the same screen serves
 * every step, each later assertion relies on the earlier step leaving no started activity or
 * dialog behind.
 */
package com.quatafen.book_reader.auth

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.R
import com.quatafen.book_reader.helpers.LocalHelper
import com.quatafen.book_reader.ui.ForgotPasswordActivity
import com.quatafen.book_reader.ui.HomeActivity
import com.quatafen.book_reader.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : AppTest() {

    /** Opens login the way the app does: SplashActivity without a saved client. */
    private fun openLogin(): LoginActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // nextStartedActivity consumes the intent that splash started. Building LoginActivity from
        // it gives login the same intent and extras it gets in the app.
        return Robolectric.buildActivity(LoginActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }

    /**
     * Both fields are overwritten on every call, so a step never inherits text from the step
     * before it.
     */
    private fun LoginActivity.submit(email: String, password: String) {
        findViewById<TextInputEditText>(R.id.email).setText(email)
        findViewById<TextInputEditText>(R.id.password).setText(password)
        findViewById<Button>(R.id.login_button).performClick()
    }

    @Test
    fun registeredUserSignsInAndHomeOpens() {
        val user = signUp("Lucia Perez", saveAsClient = false)
        FirebaseAuth.getInstance().signOut()
        val login = openLogin()
        login.submit(user.email!!, PASSWORD)
        // peekNextStartedActivity does not consume the intent, so the next line can still read it
        // with nextStartedActivity.
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        // The signed-in user is saved as the local client with the server's _id, which is the same
        // _id that signUp returned.
        assertEquals(user._id, LocalHelper(login).client?._id)
    }

    @Test
    fun invalidEmailEmptyPasswordWrongPasswordAndAnAccountTheServerLacksShowTheirErrors() {
        val user = signUp("Mario", saveAsClient = false)
        FirebaseAuth.getInstance().signOut()
        val login = openLogin()
        val progress = login.findViewById<ProgressBar>(R.id.progress_bar)

        // With an email that has no @, the error is set on the field. No dialog appears and the
        // progress bar stays hidden, so the request never starts.
        login.submit("mario-sin-arroba", PASSWORD)
        // Runs the queued work first, so a dialog or spinner that appeared late would still fail
        // the assertions below.
        settle()
        assertEquals(login.getString(R.string.warning_text_email), login.findViewById<TextInputEditText>(R.id.email).error)
        assertNull(ShadowDialog.getLatestDialog())
        assertNotEquals(View.VISIBLE, progress.visibility)

        login.submit(user.email!!, "")
        assertEquals(login.getString(R.string.warning_text_password), login.findViewById<TextInputEditText>(R.id.password).error)

        // After a wrong password, the error-type dialog appears, no screen opens and currentUser
        // stays null, so the failed attempt leaves no auth session.
        login.submit(user.email!!, "otra-clave")
        waitUntil { (ShadowDialog.getLatestDialog() as? SweetAlertDialog)?.alerType == SweetAlertDialog.ERROR_TYPE }
        assertNotEquals(View.VISIBLE, progress.visibility)
        assertNull(shadowOf(login).nextStartedActivity)
        assertNull(FirebaseAuth.getInstance().currentUser)

        // Creating the account also signs it in. The wait makes sure the auth account exists
        // before login is tried, while the server still has no matching user.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("sin.servidor@correo.com", PASSWORD)
        waitUntil { FirebaseAuth.getInstance().currentUser != null }
        // Earlier dialogs stay reachable through getLatestDialog, so the wait compares by identity
        // to detect the new one.
        val before = ShadowDialog.getLatestDialog()
        login.submit("sin.servidor@correo.com", PASSWORD)
        waitUntil { ShadowDialog.getLatestDialog() !== before }
        // The auth sign-in succeeds here, so this message comes from the server lookup failing
        // after it.
        assertEquals("Error en auth", (ShadowDialog.getLatestDialog() as SweetAlertDialog).contentText)
        assertNotEquals(View.VISIBLE, progress.visibility)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun registerAndForgotPasswordLinksOpenTheirScreens() {
        val login = openLogin()
        login.findViewById<Button>(R.id.register_button).performClick()
        assertEquals(RegisterActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        login.findViewById<TextView>(R.id.forgot_password).performClick()
        assertEquals(ForgotPasswordActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
    }
}
