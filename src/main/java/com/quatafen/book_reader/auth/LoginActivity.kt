/*
 * Signs a user in with email and password and routes to the other auth screens. The login click
 * validates the form, shows the progress bar and signs in through FirebaseHelper. It then logs in
 * on ServerHelper with the Firebase uid, and the returned client is saved in LocalHelper before
 * HomeActivity opens. A failure at either step goes to showModalError, which hides the spinner and
 * re-enables the login button.
 */
package com.quatafen.book_reader.auth

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.quatafen.book_reader.LoginListener
import com.quatafen.book_reader.R
import com.quatafen.book_reader.helpers.FirebaseHelper
import com.quatafen.book_reader.helpers.LocalHelper
import com.quatafen.book_reader.helpers.ServerHelper
import com.quatafen.book_reader.ui.ForgotPasswordActivity
import com.quatafen.book_reader.ui.HomeActivity

class LoginActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        /**GO HOME ACTIVITY*/
        findViewById<Button>(R.id.login_button)?.setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java))
        }

        findViewById<Button>(R.id.register_button)?.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }

        // Replaces the listener above: validates the form and signs in
        findViewById<Button>(R.id.login_button)?.setOnClickListener {
            // Because && short-circuits, an invalid email means the password isn't checked, so
            // only the email field shows an error.
            if ((isValidEmail() && isValidPassword())) {

                this.startLoading()

                FirebaseHelper.login(findViewById<TextInputEditText>(R.id.email).text.toString(), findViewById<TextInputEditText>(R.id.password).text.toString(), object : LoginListener {
                    override fun onSuccess() {

                        // This runs only after Firebase sign-in has succeeded, and it relies on
                        // currentUser being set at that point.
                        ServerHelper.login(FirebaseHelper.mAuth.currentUser!!.uid, {
                            val localHelper = LocalHelper(this@LoginActivity)
                            localHelper.setClient(it)
                            val intent = Intent(this@LoginActivity.applicationContext, HomeActivity::class.java)
                            // Clearing the task makes HomeActivity the new root, so Back doesn't
                            // return to this login screen.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                            stopLoading()
                        }, { showModalError(it) })

                    }

                    // stopLoading runs after showModalError has already set the bar to GONE, so
                    // the bar ends up INVISIBLE.
                    override fun onError(message: String?) {
                        showModalError(message!!)
                        this@LoginActivity.stopLoading()
                    }

                })

            }
        }

        /**GO FORGOT_PASSWORD ACTIVITY*/
        findViewById<TextView>(R.id.forgot_password)?.setOnClickListener  {
            startActivity( Intent(this, ForgotPasswordActivity::class.java) )
        }
    }

    fun startLoading() {
        findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.VISIBLE
    }

    fun stopLoading() {
        findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.INVISIBLE
    }

    /**
     * Hides the progress bar with GONE rather than INVISIBLE, so it no longer takes layout space,
     * and re-enables the login button.
     */
    fun showModalError(message: String) {
        SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
            .setTitleText("Oops...")
            .setContentText(message)
            .show()

        findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE
        findViewById<Button>(R.id.login_button)?.isEnabled = true
    }

    private fun isValidPassword(): Boolean {
        // Only emptiness is checked, so a password made of spaces passes.
        if (findViewById<TextInputEditText>(R.id.password).text!!.isEmpty()) {
            setError(getString(R.string.warning_text_password), findViewById<TextInputEditText>(R.id.password))
            return false
        }
        return true
    }

    private fun isValidEmail(): Boolean {
        val email = findViewById<TextInputEditText>(R.id.email).text?.toString()
        // Both empty and malformed addresses, such as "user@", fail and put an error on the email
        // field.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            setError(getString(R.string.warning_text_email), findViewById<TextInputEditText>(R.id.email))
            return false
        }
        return true
    }

    private fun setError(text: String, editText: TextInputEditText) {
        editText.error = text
    }

}
