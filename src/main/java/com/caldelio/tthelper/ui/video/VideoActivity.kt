/*
 * Builds the player in code: a VideoView fills the whole content, gets a MediaController and is
 * started at once.
 */
package com.caldelio.tthelper.ui.video

import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity

/** Plays the video file whose path comes in the "video_path" extra. */
class VideoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoView = VideoView(this)
        setContentView(videoView)
        videoView.setMediaController(MediaController(this))
        videoView.setVideoPath(intent.getStringExtra("video_path"))
        // start may come before the file is prepared; VideoView then begins playback once
        // preparation ends.
        videoView.start()
    }
}
