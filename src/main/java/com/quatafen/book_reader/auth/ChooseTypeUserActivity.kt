/*
 * Shows a list of user types read from a bundled JSON asset. onCreate sets a vertical list layout.
 * getListFromAssets then parses the text that loadJSONFromAsset reads into ElectionUser items and
 * hands them to ElectionUserAdapter, whose callback closes this activity.
 */
package com.quatafen.book_reader.auth

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quatafen.book_reader.R
import com.quatafen.book_reader.adapters.ElectionUser
import com.quatafen.book_reader.adapters.ElectionUserAdapter
import java.io.IOException
import java.nio.charset.Charset

class ChooseTypeUserActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_type_user)

        findViewById<RecyclerView>(R.id.list_type_user)?.layoutManager = LinearLayoutManager(this)
        // If the asset can't be read, no adapter is set and the list stays empty.
        getListFromAssets()?.let {
            findViewById<RecyclerView>(R.id.list_type_user)?.adapter = ElectionUserAdapter(it){
                finish()
            }
        }
    }

    private fun getListFromAssets(): ArrayList<ElectionUser>? {
        val gson = Gson()
        val listType = object : TypeToken<List<ElectionUser>>() {}.type
        return if (listType == null) {
            null
        } else gson.fromJson(loadJSONFromAsset(), listType)
    }

    private fun loadJSONFromAsset(): String? {
        return try {
            val `is` = assets.open("election_user.json")
            val size = `is`.available()

            val buffer = ByteArray(size)

            // The text is read in a single call into a buffer sized by available(), and the bytes
            // are then decoded as UTF-8.
            `is`.read(buffer)

            `is`.close()

            val charset = Charset.forName("UTF-8")
            String(buffer, charset)
        } catch (ex: IOException) {
            ex.printStackTrace()
            // A null result here makes Gson's fromJson return null as well.
            return null
        }
    }
}
