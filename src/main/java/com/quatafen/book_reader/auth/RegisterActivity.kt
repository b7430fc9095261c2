/*
 * Creates an account from a name, email and password. The register click checks the fields, builds
 * a User and creates the Firebase account through FirebaseHelper. It then copies the new Firebase
 * uid onto the User and sends it to ServerHelper.createUser. The id the server returns is stored
 * as _id, and the User is saved locally before ChooseTypeUserActivity opens. Either failure goes
 * to showModalError, which hides the progress bar.
 */
package com.quatafen.book_reader.auth

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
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
import com.quatafen.book_reader.models.User
import com.quatafen.book_reader.tools.Tools

class RegisterActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        findViewById<Button>(R.id.register_button)?.setOnClickListener {
            // Fields are checked in the order name, email, password, and only the first empty one
            // gets an error. The checks use untrimmed text, so a whitespace-only value passes here
            // and is trimmed to empty below.
            if (!TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.name)?.text)) {
                if (!TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.email)?.text)) {
                    if (!TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.password)?.text)) {

                        val progressBar = findViewById<ProgressBar>(R.id.progress_bar_loading)
                        progressBar.visibility = View.VISIBLE

                        val name = findViewById<TextInputEditText>(R.id.name).text.toString().trim()

                        val user = User()

                        user.email = findViewById<TextInputEditText>(R.id.email).text.toString().trim()
                        user.user_name = name

                        val password = findViewById<TextInputEditText>(R.id.password).text.toString().trim()

                        // This is set before createUser, so it is on the User passed to both
                        // Firebase and the server.
                        user.secondary_id = Tools.generateIdByName(name)

                        FirebaseHelper.createUser(user, password ,object : LoginListener {
                            override fun onSuccess() {

                                // The uid is read from the auth instance right after creation, so
                                // the server record carries the Firebase uid.
                                user.uid = FirebaseHelper.mAuth.uid

                                ServerHelper.createUser(user, {
                                    val helper = LocalHelper(this@RegisterActivity)

                                    Log.e("REGISTER ACTIVITY", "ID USER " + it.id)

                                    // The server-assigned id must be on the User before setClient
                                    // saves it.
                                    user._id = it.id

                                    helper.setClient(user)

                                    val intent = Intent(this@RegisterActivity, ChooseTypeUserActivity::class.java)

                                    startActivity(intent)

                                    // Finishing removes this screen, so Back from the type chooser
                                    // doesn't return to the form.
                                    finish()
                                }, { showModalError(it) })

                            }

                            override fun onError(message: String?) {
                                showModalError(message!!)
                            }

                        })

                    } else {
                        findViewById<TextInputEditText>(R.id.password)?.error = "Se necesita una contraseña"
                    }
                } else {
                    findViewById<TextInputEditText>(R.id.email)?.error = "Se necesita un correo electronico"
                }
            } else {
                findViewById<TextInputEditText>(R.id.name)?.error = "Se necesita un nombre"
            }
        }

        findViewById<TextView>(R.id.login_activity)?.setOnClickListener {
            // Returns to the activity that opened this one, such as the login screen.
            this.finish()
        }
    }

    fun showModalError(message: String) {
        findViewById<ProgressBar>(R.id.progress_bar_loading)?.visibility = View.GONE

        SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
            .setTitleText("Oops...")
            .setContentText(message)
            .show()
    }
}
