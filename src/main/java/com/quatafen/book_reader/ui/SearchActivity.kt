/*
 * Shows users in a RecyclerView fed by the activity's own list, which is changed in place and then
 * followed by notifyDataSetChanged. The list is filled in two ways. When the launching intent sets
 * "isSearchingVerified", verified pages are loaded once at start. Pressing the keyboard search
 * action with non-empty text replaces the list with ServerHelper.findUsers results. The progress
 * bar is shown before each request and hidden in its callback, and the empty-state view is toggled
 * as results arrive.
 */
package com.quatafen.book_reader.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.quatafen.book_reader.R
import com.quatafen.book_reader.adapters.UserAdapter
import com.quatafen.book_reader.helpers.ServerHelper
import com.quatafen.book_reader.models.User
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : AppCompatActivity() {

    lateinit var adapter: UserAdapter
    // This is the list passed to UserAdapter, so it is always mutated, never reassigned.
    var list = ArrayList<User>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        // A missing extra reads as false, so a plain launch opens an empty search screen.
        val isSearchingForVerifiedPages = intent.getBooleanExtra("isSearchingVerified",false)

        adapter = UserAdapter(this,list)
        list_users?.adapter = adapter
        list_users?.layoutManager = LinearLayoutManager(this)


        exit_button?.setOnClickListener {
            finish()
        }

        search_friends?.requestFocus()

        if (isSearchingForVerifiedPages){

            progress_bar?.visibility = View.VISIBLE

            ServerHelper.getVerifiedPages {
                // The pages are appended rather than replacing the list, and the empty-state view
                // is hidden even when none come back.
                list.addAll(it)
                adapter.notifyDataSetChanged()

                empty_list?.visibility = View.GONE
                progress_bar?.visibility = View.GONE
            }
        }

        search_friends.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The text is read by view id instead of from v, which is the same field here.
                val et: EditText = findViewById(R.id.search_friends)
                val text = et.text.toString()

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A blank query does nothing at all, but a query of spaces still counts and is
                    // sent.
                    if (text.count() > 0){
                        progress_bar?.visibility = View.VISIBLE
                        ServerHelper.findUsers(text) {users->
                            progress_bar?.visibility = View.GONE
                            // Clearing first means each search replaces earlier results, including
                            // any verified pages loaded at start.
                            list.clear()
                            list.addAll(users)
                            adapter.notifyDataSetChanged()

                            if (users.isEmpty()){
                                empty_list?.visibility = View.VISIBLE
                            }else{
                                empty_list?.visibility = View.GONE
                            }
                        }
                    }
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs.
                return false
            }
        })
    }


}
