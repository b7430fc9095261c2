/*
 * Shows the reply-comment layout and adds no behaviour beyond inflating it.
 */
package com.quatafen.book_reader.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.quatafen.book_reader.R

class ReplayCommentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_replay_comment)
    }
}
