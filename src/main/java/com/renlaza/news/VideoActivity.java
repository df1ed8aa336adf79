/*
 * Plays the video whose address comes in the "url" extra, starting playback as soon as the
 * activity is created.
 */
package com.renlaza.news;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.renlaza.news.view.RatioVideoView;

public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        RatioVideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.start();
    }
}
