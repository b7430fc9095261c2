/*
 * Shows one image full screen: the string extra "image" is the address Glide loads into
 * single_image, with a cross-fade and disk caching, and the close button finishes the activity.
 */
package com.quatafen.book_reader.ui

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.quatafen.book_reader.DrawableAlwaysCrossFadeFactory
import com.quatafen.book_reader.R
import com.quatafen.book_reader.tools.GlideApp

class ViewSingleImageActivity:AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_single_image)
        val image_uri = intent.getStringExtra("image")
        findViewById<ImageView>(R.id.close_button)?.setOnClickListener {
            finish()
        }
        // DiskCacheStrategy.ALL keeps both the fetched data and the decoded result on disk, so
        // reopening the same image can skip the network.
        GlideApp.with(this).load(image_uri)
            .transition(DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory()))
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(findViewById(R.id.single_image))
    }
}
