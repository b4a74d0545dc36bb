/*
 * Plays the "url" extra in a VideoView with media controls, using it as a file path when "local"
 * is true and parsing it as a URI otherwise.
 */
package com.calbedor.jiangmen;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 播放视频：local 为 true 时 url 是本地文件路径，否则是网络地址
 */
public class VideoPlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vedio_play_layout);
		ActivityManager.getInstance().addActivity(this);

		Bundle bundle = getIntent().getExtras();
		String sUrl = bundle.getString("url");
		// A missing "local" extra reads as false, so the address is treated as a network URI.
		boolean bLocal = bundle.getBoolean("local");

		VideoView videoView = (VideoView) findViewById(R.id.videoview);
		videoView.setMediaController(new MediaController(this));
		if (bLocal) {
			videoView.setVideoPath(sUrl);
		} else {
			videoView.setVideoURI(Uri.parse(sUrl));
		}
		videoView.requestFocus();
		// Playback starts right away in onCreate, without waiting for the video to be prepared.
		videoView.start();
	}
}
