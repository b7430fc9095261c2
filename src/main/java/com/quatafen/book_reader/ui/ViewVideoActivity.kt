/*
 * Shows a post's author and text, plays its first resource as a looping video, and fills a list
 * below with the server's trend videos minus this post. Without a post extra the texts stay empty
 * and no video loads, but the list still fills.
 */
package com.quatafen.book_reader.ui

import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quatafen.book_reader.R
import com.quatafen.book_reader.TextureVideoView
import com.quatafen.book_reader.adapters.VideoSuggestionAdapter
import com.quatafen.book_reader.helpers.ServerHelper
import com.quatafen.book_reader.models.Post

/**
 * Plays the video of the "post" extra (its first resource) and lists the other videos of the
 * server below it.
 */
class ViewVideoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_video)
        val post = intent.getParcelableExtra<Post>("post")
        findViewById<ImageView>(R.id.back)?.setOnClickListener { finish() }
        findViewById<TextView>(R.id.name_user)?.text = post?.user?.user_name
        findViewById<TextView>(R.id.text_main)?.text = post?.text
        post?.source?.firstOrNull()?.let {
            findViewById<TextureVideoView>(R.id.video)?.apply {
                // remotePath wins, and localPath is used only when no remote path is set.
                setDataSource(this@ViewVideoActivity, Uri.parse(it.remotePath ?: it.localPath))
                setLooping(true)
                // play() here only sets playWhenReady. The view starts playback when the player
                // reports it is prepared.
                play()
            }
        }
        findViewById<RecyclerView>(R.id.list_videos)?.layoutManager = LinearLayoutManager(this)
        ServerHelper.getTrendVideos {
            // result!! throws if the response carries none. Without a post, post?._id is null, so
            // only videos that have no id are dropped.
            val others = ArrayList(it.result!!.filter { video -> video._id != post?._id })
            // The adapter is set only once the response arrives, and the list stays empty until
            // then.
            findViewById<RecyclerView>(R.id.list_videos)?.adapter = VideoSuggestionAdapter(others, this)
        }
    }

    override fun onPause() {
        super.onPause()
        // pause also clears playWhenReady, so a prepare still in progress won't start playback
        // while the activity is paused.
        findViewById<TextureVideoView>(R.id.video)?.pause()
    }
}
