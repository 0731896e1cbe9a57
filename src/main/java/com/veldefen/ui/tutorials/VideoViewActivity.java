/*
 * Builds its layout in code: a black frame holding one VideoView that fills it, with a
 * MediaController anchored to that view. Playback starts only when a url was passed, and the video
 * is paused whenever the activity pauses.
 */
package com.veldefen.ui.tutorials;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the "videoUrl" extra full screen, with the "videoName" extra as title and
 * the usual play/pause/seek controls. It finishes when the video ends.
 */
public class VideoViewActivity extends Activity {

    public VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("videoUrl");
        String name = getIntent().getStringExtra("videoName");
        if (name != null) {
            setTitle(name);
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xff000000);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);

        MediaController controls = new MediaController(this);
        controls.setAnchorView(videoView);
        videoView.setMediaController(controls);
        // Completion closes the screen, so the user lands back where the video was opened.
        videoView.setOnCompletionListener(player -> finish());
        // Without a url the view stays empty; the controls are still attached.
        if (url != null) {
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a playing video is paused, so one not yet started or already ended is left alone.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }
}
