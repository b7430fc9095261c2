/*
 * Lets the user request a password-reset email through FirebaseHelper and reports the result in a
 * SweetAlert dialog, while a second control closes the screen.
 */
package com.quatafen.book_reader.ui

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.quatafen.book_reader.R
import com.quatafen.book_reader.helpers.FirebaseHelper

class ForgotPasswordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        // The reset button uses the register_button id; the safe call leaves it without a listener
        // if the layout lacks that view.
        val btnRegister = findViewById<Button>(R.id.register_button)
        btnRegister?.setOnClickListener {
            var email = findViewById<TextInputEditText>(R.id.email).text.toString()

            // An empty field does nothing and shows no dialog, but whitespace-only input is still
            // sent.
            if (email.isNotEmpty()) {
                // The first callback shows success; the second shows the error's toString as the
                // dialog text.
                FirebaseHelper.forgotPasswordActivity(email,
                    {
                        SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("¡Mensaje Enviado!")
                            .setContentText("Revise su bandeja para actualizar su contraseña!")
                            .show()
                    },
                    { error ->
                        SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Oops...")
                            .setContentText(error.toString())
                            .show()
                    }
                )
            }
        }

        val btnLogin = findViewById<TextView>(R.id.login_activity)
        btnLogin?.setOnClickListener {
            // Finishing returns to the activity beneath this one, if any.
            finish()
        }
    }
}
