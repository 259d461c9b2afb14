// Stand-in for com.halilibo.bettervideoplayer (BetterVideoPlayer library): a VideoView wrapper, see README.
package com.halilibo.bettervideoplayer

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.VideoView

// Plays a Uri in a VideoView: starts once prepared; a tap toggles play/pause.
class BetterVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val videoView = VideoView(context)
    private var callback: BetterVideoCallback? = null
    private var controlsShowing = false

    val isPlaying: Boolean
        get() = videoView.isPlaying

    init {
        addView(
            videoView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
        )
        videoView.setOnPreparedListener {
            callback?.onPrepared(this)
            start()
        }
        videoView.setOnCompletionListener {
            callback?.onCompletion(this)
        }
        videoView.setOnErrorListener { _, what, extra ->
            callback?.onError(this, Exception("$what/$extra"))
            true
        }
        setOnClickListener {
            if (videoView.isPlaying) {
                pause()
            } else {
                start()
            }
            controlsShowing = !controlsShowing
            callback?.onToggleControls(this, controlsShowing)
        }
    }

    fun setCallback(callback: BetterVideoCallback) {
        this.callback = callback
    }

    fun setSource(source: Uri) {
        callback?.onPreparing(this)
        videoView.setVideoURI(source)
    }

    private fun start() {
        videoView.start()
        callback?.onStarted(this)
    }

    private fun pause() {
        videoView.pause()
        callback?.onPaused(this)
    }
}
