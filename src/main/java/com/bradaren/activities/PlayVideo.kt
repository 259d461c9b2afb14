/*
 * Plays a local video file whose path comes in the launching intent's "path" extra. The activity
 * registers itself as the player callback, but every callback body is empty, so playback events
 * are ignored.
 */
package com.bradaren.activities

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.halilibo.bettervideoplayer.BetterVideoCallback
import com.halilibo.bettervideoplayer.BetterVideoPlayer
import com.bradaren.R
import java.io.File

class PlayVideo : AppCompatActivity(), BetterVideoCallback {
    private var videoPlayer: BetterVideoPlayer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_player)
        supportActionBar!!.hide()
        videoPlayer = findViewById<BetterVideoPlayer>(R.id.player)
        videoPlayer!!.setCallback(this)
        // The extra must be present; File(path) throws when it is null.
        val path = intent.getStringExtra("path")
        // Uri.fromFile gives a file URI, so the path must point to a readable local file.
        videoPlayer!!.setSource(Uri.fromFile(File(path)))
    }

    override fun onStarted(player: BetterVideoPlayer) {}
    override fun onPaused(player: BetterVideoPlayer) {}
    override fun onPreparing(player: BetterVideoPlayer) {}
    override fun onPrepared(player: BetterVideoPlayer) {}
    override fun onBuffering(percent: Int) {}
    override fun onError(player: BetterVideoPlayer, e: Exception) {}
    override fun onCompletion(player: BetterVideoPlayer) {}
    override fun onToggleControls(player: BetterVideoPlayer, isShowing: Boolean) {}
    override fun onPause() {
        super.onPause()
    }
}
