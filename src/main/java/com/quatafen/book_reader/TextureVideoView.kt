/*
 * Plays a video by sending a MediaPlayer's output to the view's SurfaceTexture. setDataSource
 * replaces any earlier player and prepares the new one asynchronously. play and pause record the
 * wish in playWhenReady and touch the player only once isPrepared is set, and the prepared
 * listener acts on that wish. The surface reaches the player at creation if the texture already
 * exists, otherwise in onSurfaceTextureAvailable. Detaching from the window releases the player.
 */
package com.quatafen.book_reader

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView

/**
 * Plays one video with a MediaPlayer that draws on this TextureView. play() before the player is
 * prepared starts playback as soon as it is.
 */
class TextureVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextureView(context, attrs), TextureView.SurfaceTextureListener {

    /**
     * This is null before setDataSource and after the view is detached.
     */
    var mediaPlayer: MediaPlayer? = null
        private set
    private var isPrepared = false
    private var playWhenReady = false

    init {
        surfaceTextureListener = this
    }

    fun setDataSource(context: Context, uri: Uri) {
        // isPrepared is reset so that play() cannot start the new player before its own prepared
        // callback.
        mediaPlayer?.release()
        isPrepared = false
        mediaPlayer = MediaPlayer().apply {
            setDataSource(context, uri)
            // If the texture doesn't exist yet, onSurfaceTextureAvailable attaches the surface
            // later.
            surfaceTexture?.let { setSurface(Surface(it)) }
            setOnPreparedListener {
                isPrepared = true
                if (playWhenReady) it.start()
            }
            prepareAsync()
        }
    }

    fun setLooping(looping: Boolean) {
        mediaPlayer?.isLooping = looping
    }

    fun play() {
        playWhenReady = true
        // Calling start on an unprepared MediaPlayer is an error, so before preparation only the
        // wish is kept.
        if (isPrepared) mediaPlayer?.start()
    }

    fun pause() {
        playWhenReady = false
        if (isPrepared) mediaPlayer?.pause()
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        mediaPlayer?.setSurface(Surface(surface))
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    /**
     * Returning true lets the view release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = true

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mediaPlayer?.release()
        mediaPlayer = null
        // playWhenReady survives detach, so a later setDataSource starts playback once prepared if
        // play was the last call.
        isPrepared = false
    }
}
