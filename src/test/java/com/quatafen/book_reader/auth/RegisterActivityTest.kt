/*
 * Tests the sign-up form end to end. One test fills name, email and password and expects three
 * results: the Firebase account, a server user whose secondary_id comes from
 * Tools.generateIdByName, and a local client. It also expects ChooseTypeUserActivity to open next.
 * The other test covers failures in order: empty fields checked one at a time, emails and
 * passwords the auth service refuses, an email already taken, and a server that fails. It checks
 * that none of them leave a client, a server user or a started screen. The signed-in user from
 * signUp stays current throughout, which the later assertions depend on.
 */
package com.quatafen.book_reader.auth

import android.view.View
import android.widget.Button
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.quatafen.book_reader.AppTest
import com.quatafen.book_reader.R
import com.quatafen.book_reader.helpers.FirebaseHelper
import com.quatafen.book_reader.helpers.LocalHelper
import com.quatafen.book_reader.helpers.ServerHelper
import com.quatafen.book_reader.models.User
import com.quatafen.book_reader.tools.Tools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest : AppTest() {

    /**
     * A shorthand so the assertions can read each field's error.
     */
    private fun RegisterActivity.field(id: Int) = findViewById<TextInputEditText>(id)

    private fun RegisterActivity.submit(name: String, email: String, password: String) {
        field(R.id.name).setText(name)
        field(R.id.email).setText(email)
        field(R.id.password).setText(password)
        findViewById<Button>(R.id.register_button).performClick()
    }

    @Test
    fun fullFormCreatesAccountServerUserAndClient() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.submit("Rosa Maria", "rosa.maria@correo.com", PASSWORD)
        // Registration is asynchronous, so the test polls until the next screen's intent appears
        // instead of asserting at once.
        waitUntil { shadowOf(register).peekNextStartedActivity() != null }
        assertEquals(ChooseTypeUserActivity::class.java.name, shadowOf(register).nextStartedActivity.component?.className)

        val uid = FirebaseHelper.mAuth.currentUser!!.uid
        assertEquals("rosa.maria@correo.com", FirebaseHelper.mAuth.currentUser!!.email)
        var onServer: User? = null
        // ServerHelper.login answers through callbacks, so the result is captured into a var and
        // polled. The empty lambda ignores failure, and a failure would show up as a timeout in
        // waitUntil.
        ServerHelper.login(uid, { onServer = it }, {})
        waitUntil { onServer != null }
        // The server user's secondary_id must match what Tools.generateIdByName derives from the
        // typed name "Rosa Maria".
        assertEquals(Tools.generateIdByName("Rosa Maria"), onServer!!.secondary_id)
        assertEquals("Rosa Maria", onServer!!.user_name)
        val client = LocalHelper(register).client!!
        // The local client must carry both the server's _id and the Firebase uid, linking the
        // three records.
        assertEquals(onServer!!._id, client._id)
        assertEquals(uid, client.uid)
    }

    @Test
    fun emptyFieldsInOrderThenWhatTheServiceRefuses() {
        val taken = signUp("Pablo", saveAsClient = false)
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()

        // The fields are checked in order and only one error is set at a time. With all three
        // empty, only the name is flagged and the email error stays null.
        register.submit("", "", "")
        assertEquals("Se necesita un nombre", register.field(R.id.name).error)
        assertNull(register.field(R.id.email).error)
        register.submit("Pablo", "", "")
        assertEquals("Se necesita un correo electronico", register.field(R.id.email).error)
        assertNull(register.field(R.id.password).error)
        register.submit("Pablo", taken.email!!, "")
        assertEquals("Se necesita una contraseña", register.field(R.id.password).error)
        // Runs queued work before checking that no dialog appeared. An empty field is rejected
        // before any call to the auth service.
        settle()
        assertNull(ShadowDialog.getLatestDialog())

        // The service refuses a badly formed email and a short password; its message is shown.
        for ((email, password, message) in listOf(Triple("marta.correo", PASSWORD, "El correo no tiene un formato válido"),
                Triple("marta@correo.com", "abc", "La contraseña debe tener al menos 6 caracteres"))) {
            // The dialog shown by the previous iteration is still the latest, so the new one is
            // detected by identity.
            val before = ShadowDialog.getLatestDialog()
            register.submit("Marta", email, password)
            waitUntil { ShadowDialog.getLatestDialog() !== before }
            assertEquals(message, (ShadowDialog.getLatestDialog() as SweetAlertDialog).contentText)
        }
        // Refused sign-ups do not replace the session that signUp("Pablo") left signed in.
        assertEquals(taken.email, FirebaseHelper.mAuth.currentUser!!.email)
        var found: List<User>? = null
        // No server user named Marta exists afterwards, so the server step is skipped when the
        // auth service refuses.
        ServerHelper.findUsers("Marta") { found = it }
        waitUntil { found != null }
        assertEquals(emptyList<User>(), found)

        // An email that is already registered gives an error dialog, and no client is saved and no
        // screen opens.
        register.submit("Pablo", taken.email!!, PASSWORD)
        waitUntil { (ShadowDialog.getLatestDialog() as? SweetAlertDialog)?.alerType == SweetAlertDialog.ERROR_TYPE }
        assertNull(shadowOf(register).nextStartedActivity)
        assertNull(LocalHelper(register).client)

        // After failingServer(), the new email gets past auth validation but the server step
        // fails. The test expects the server's message, a hidden spinner and no navigation.
        failingServer()
        val before = ShadowDialog.getLatestDialog()
        register.submit("Marta", "marta.sin.servidor@correo.com", PASSWORD)
        waitUntil { ShadowDialog.getLatestDialog() !== before }
        assertEquals("Error en el servidor", (ShadowDialog.getLatestDialog() as SweetAlertDialog).contentText)
        assertEquals(View.GONE, register.findViewById<View>(R.id.progress_bar_loading).visibility)
        assertNull(shadowOf(register).nextStartedActivity)
    }
}
