/*
 * Checks the password reset screen for three inputs. An empty email shows no dialog, an address no
 * account uses shows an error dialog, and a registered address shows a success dialog.
 */
package com.quatafen.book_reader.ui

import android.widget.Button
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordActivityTest : AppTest() {

    @Test
    fun knownEmailSucceedsUnknownFailsEmptySendsNothing() {
        val user = signUp("Elena", saveAsClient = false)
        val screen = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        // Returns the latest dialog, or null if none was ever shown. The latest dialog stays set
        // between calls, so the empty case must run first for its null to mean anything.
        fun send(email: String): SweetAlertDialog? {
            screen.findViewById<TextInputEditText>(R.id.email).setText(email)
            screen.findViewById<Button>(R.id.register_button).performClick()
            settle()
            return ShadowDialog.getLatestDialog() as SweetAlertDialog?
        }

        assertNull(send(""))
        assertEquals(SweetAlertDialog.ERROR_TYPE, send("nadie@correo.com")!!.alerType)
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, send(user.email!!)!!.alerType)
    }
}
