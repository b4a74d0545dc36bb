/*
 * Inflates the layout for one official microblog item and binds its widgets to fields. The widgets
 * cover the author's profile image, screen name, time and text, a picture area with a GIF marker,
 * and a retweet section with its own text, picture area and marker.
 */
package com.calbedor.jiangmen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OfficialWeiboDetailActivity extends Activity {
	private String TAG = OfficialWeiboDetailActivity.class.getSimpleName();
	
	private ImageView mProfile;
	private TextView mScreenName;
	private ImageView mPicFlag;
	private TextView mCreateAt;
	private TextView mWeiboText;
	private LinearLayout mPicHolder;
	private ImageView mWeiboPic;
	private ImageView mGif1;
	private LinearLayout mRetweetHolder;
	private TextView mRetweetText;
	private LinearLayout mRetweetPicHolder;
	private ImageView mRetweetPic;
	private ImageView mGif2;
	
	private boolean hasPic = false;
	private boolean retweetHasPic = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.officail_weibo_item_layout);
		// Must run after setContentView, because findViewById searches the inflated hierarchy and
		// returns null before it exists.
		findViewsById();
	}

	/**
	 * Each cast assumes the layout id belongs to that widget type; a different type in the layout
	 * throws ClassCastException here.
	 */
	private void findViewsById(){
		mProfile = (ImageView) findViewById(R.id.weibo_profile_ic);
		mScreenName = (TextView) findViewById(R.id.screen_name);	
		mPicFlag = (ImageView) findViewById(R.id.pic_flag);
		mCreateAt = (TextView) findViewById(R.id.create_at);
		mWeiboText = (TextView) findViewById(R.id.weibo_text);
		mPicHolder = (LinearLayout) findViewById(R.id.weibo_pic_holder);
		mWeiboPic = (ImageView) findViewById(R.id.weibo_pic);
		mGif1 = (ImageView) findViewById(R.id.gif);
		mRetweetHolder = (LinearLayout) findViewById(R.id.retweet_holder);
		mRetweetText = (TextView) findViewById(R.id.retweet_text);
		mRetweetPicHolder = (LinearLayout) findViewById(R.id.retweet_pic_holder);
		mRetweetPic = (ImageView) findViewById(R.id.retweet_pic);
		mGif2 = (ImageView) findViewById(R.id.gif2);
	}
}
