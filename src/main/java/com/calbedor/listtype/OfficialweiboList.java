/*
 * Supplies list rows for a channel that shows the authorized Weibo account's own timeline.
 * getDataList fetches one page of CMyStatus objects through the CMyWeibo instance held by
 * CMyWeiboHelper, and returns an empty list when offline mode is on or no network is reachable.
 * getView binds each status, and its retweet if present, to a new or recycled row, loading the
 * avatar and thumbnails through the inherited asyncImageLoader. Tapping a thumbnail opens
 * ImageViewZoomActivity. preparedView may launch Authorize2Activity while the token is invalid,
 * gated by a static counter shared by every instance.
 */
package com.calbedor.listtype;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.jiangmen.Authorize2Activity;
import com.calbedor.jiangmen.R;
import com.calbedor.jiangmen.asyncimage.MyImageCallback;
import com.calbedor.jiangmen.imagezoom.ImageViewZoomActivity;
import com.calbedor.jiangmen.manage.SysSettingHelper;
import com.calbedor.util.AppConstants;
import com.calbedor.util.CMyLog;
import com.calbedor.util.StringHelper;
import com.calbedor.util.Tool;
import com.calbedor.weibo.CMyStatus;
import com.calbedor.weibo.CMyUser;
import com.calbedor.weibo.CMyWeibo;
import com.calbedor.weibo.CMyWeiboHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OfficialweiboList extends BaseListTypeHandler
{

	private String TAG = "OfficailweiboList";

	public OfficialweiboList()
	{

	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,
			ViewGroup parent, int position, List _dataList, final int _channelId)
	{
		// Each item is assumed to be a CMyStatus, as built by getDataList; any other element type
		// throws ClassCastException here.
		final CMyStatus status = (CMyStatus) _dataList.get(position);
		View v = convertView;
		// Rows are recycled, so every branch below sets visibility explicitly. Without that, a row
		// reused from a status with a picture or retweet would still show those parts.
		if (v == null)
		{
			v = inflater.inflate(R.layout.officail_weibo_item_layout,
					parent, false);
		}

		ImageView mProfile = (ImageView) v.findViewById(R.id.weibo_profile_ic);
		TextView mScreenName = (TextView) v.findViewById(R.id.screen_name);
		ImageView mPicFlag = (ImageView) v.findViewById(R.id.pic_flag);
		TextView mCreateAt = (TextView) v.findViewById(R.id.create_at);
		TextView mWeiboText = (TextView) v.findViewById(R.id.weibo_text);

		LinearLayout mPicHolder = (LinearLayout) v
				.findViewById(R.id.weibo_pic_holder);
		final ImageView mWeiboPic = (ImageView) v.findViewById(R.id.weibo_pic);
		ImageView mGif = (ImageView) v.findViewById(R.id.gif);

		LinearLayout mRetweetHolder = (LinearLayout) v
				.findViewById(R.id.retweet_holder);
		TextView mRetweetText = (TextView) v.findViewById(R.id.retweet_text);
		LinearLayout mRetweetPicHolder = (LinearLayout) v
				.findViewById(R.id.retweet_pic_holder);
		final ImageView mRetweetPic = (ImageView) v
				.findViewById(R.id.retweet_pic);
		ImageView mRetweetGif = (ImageView) v.findViewById(R.id.gif2);

		final CMyUser user = status.getUser();
		CMyLog.w(TAG, "getProfileImageUrl:"
				+ user.getProfileImageUrl().toString());
		// The default avatar is set before loading so a recycled row does not briefly show the
		// previous user's picture. loadBitmap returns non-null only when a bitmap is available at
		// once. On null the placeholder stays, and any later update is left to the loader and its
		// MyImageCallback.
		mProfile.setImageResource(R.drawable.def_profile_ic);
		Bitmap profile = asyncImageLoader.loadBitmap(user.getProfileImageUrl()
				.toString(), mProfile, new MyImageCallback());
		if (profile != null)
		{
			mProfile.setImageBitmap(profile);
		}
		mScreenName.setText(user.getScreenName());
		// The picture area is shown only when the status has a non-empty thumbnail URL; otherwise
		// both the flag icon and the holder are hidden.
		boolean hasPic = false;
		if (!StringHelper.isEmpty(status.getThumbnail_pic()))
		{
			hasPic = true;
		}
		Date date = status.getCreatedAt();
		mCreateAt.setText(convertTime(date));
		mWeiboText.setText(status.getText());
		CMyLog.e(TAG, "getThumbnail_pic:" + status.getThumbnail_pic()
				+ ";status id:" + status.getId());
		if (hasPic)
		{
			mPicFlag.setVisibility(View.VISIBLE);
			mPicHolder.setVisibility(View.VISIBLE);
			mWeiboPic.setImageResource(R.drawable.piclistview_default);
			Bitmap weiboPic = asyncImageLoader.loadBitmap4WeiboList(
					status.getThumbnail_pic(), _channelId, mWeiboPic,
					new MyImageCallback());
			if (weiboPic != null)
			{
				mWeiboPic.setImageBitmap(weiboPic);
			}
			// The listener carries original_pic rather than the thumbnail, so the row shows the
			// small image and the zoom screen receives the full-size URL.
			setOnClickListener(mWeiboPic, _channelId, status.getOriginal_pic());
		}
		else
		{
			mPicFlag.setVisibility(View.GONE);
			mPicHolder.setVisibility(View.GONE);
		}

		CMyLog.d(TAG,
				"isRetweet:" + (status.isRetweet() ? "true" : "false"));
		// The retweet line is the retweeted author's screen name and text joined by a colon. For
		// example, author "abc" with text "hi" gives "abc:hi". Its picture follows the same
		// placeholder, load and click steps as the main picture.
		if (status.isRetweet())
		{
			mRetweetHolder.setVisibility(View.VISIBLE);
			CMyStatus retweet = status.getRetweeted_status();
			String sRetweet_text = retweet.getUser().getScreenName() + ":"
					+ retweet.getText();
			mRetweetText.setText(sRetweet_text);

			boolean retweetHasPic = false;
			if (!StringHelper.isEmpty(retweet.getThumbnail_pic()))
			{
				retweetHasPic = true;
			}

			if (retweetHasPic)
			{
				CMyLog.e(TAG, "small:" + retweet.getThumbnail_pic()
						+ " #### middle:" + retweet.getBmiddle_pic()
						+ "#### origin:" + retweet.getOriginal_pic());
				mRetweetPicHolder.setVisibility(View.VISIBLE);
				mRetweetPic.setImageResource(R.drawable.piclistview_default);
				Bitmap retweetPic = asyncImageLoader.loadBitmap4WeiboList(
						retweet.getThumbnail_pic(), _channelId, mRetweetPic,
						new MyImageCallback());
				if (retweetPic != null)
				{
					mRetweetPic.setImageBitmap(retweetPic);
				}
				setOnClickListener(mRetweetPic, _channelId,
						retweet.getOriginal_pic());
			}
			else
			{
				mRetweetPicHolder.setVisibility(View.GONE);
			}
		}
		else
		{
			mRetweetHolder.setVisibility(View.GONE);
		}
		return v;
	}

	// Formats the status time relative to now: seconds, minutes, today, or a full date
	private String convertTime(Date date)
	{

		// The elapsed time is truncated to whole seconds and then sorted into bands. Under 60 the
		// seconds are shown; under 3600 whole minutes are shown (150 s gives 150/60 = 2); under
		// 86400 the clock time is shown; anything older gets a dated pattern.
		Date oNowDate = new Date();
		long lDiffTime = oNowDate.getTime() - date.getTime();
		// Narrowing to int after dividing by 1000 holds second counts up to about 68 years without
		// overflow.
		int nDiffTime = (int) (lDiffTime / 1000);

		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		StringBuilder sNewCrDate = new StringBuilder();
		if (nDiffTime < 60)
		{
			sNewCrDate.append(Integer.toString(nDiffTime));
			sNewCrDate.append("\ufffd\ufffd\u01f0");
		}
		else if (nDiffTime >= 60 && nDiffTime < 60 * 60)
		{
			nDiffTime = nDiffTime / 60;
			sNewCrDate.append(Integer.toString(nDiffTime));
			sNewCrDate.append("\ufffd\ufffd\ufffd\ufffd\u01f0");
		}
		else if (nDiffTime >= 60 * 60 && nDiffTime < 24 * 60 * 60)
		{
			// getDate compares only the day of the month. For example, 23:30 yesterday viewed at
			// 01:00 today is 1.5 hours old but falls to the month-and-day pattern.
			if (oNowDate.getDate() == date.getDate())
			{
				sNewCrDate.append("\ufffd\ufffd\ufffd\ufffd");
				sNewCrDate.append(formatter.format(date));
			}
			else
			{
				formatter.applyPattern("M'\ufffd\ufffd'd'\ufffd\ufffd'HH:mm");
				sNewCrDate.append(formatter.format(date));
			}
		}
		else
		{
			// The year appears only when the calendar year differs, so a status 3 days old from
			// last December still shows its year in early January.
			if (oNowDate.getYear() != date.getYear())
			{
				formatter.applyPattern("yyyy'\ufffd\ufffd'M'\ufffd\ufffd'd'\ufffd\ufffd'HH:mm");
				sNewCrDate.append(formatter.format(date).toString());
			}
			else
			{
				formatter.applyPattern("M'\ufffd\ufffd'd'\ufffd\ufffd'HH:mm");
				sNewCrDate.append(formatter.format(date));
			}
		}

		return sNewCrDate.toString();

	}

	/**
	 * Setting the listener on every bind replaces whatever a recycled ImageView carried, so a tap
	 * always opens the URL of the status currently shown. The URL and channel travel as the extras
	 * "imageurl" and "channelid".
	 */
	private void setOnClickListener(ImageView imageView, final int _channelId,
			final String picUrl)
	{
		imageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(m_oContext, ImageViewZoomActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("imageurl", picUrl);
				bundle.putInt("channelid", _channelId);
				intent.putExtras(bundle);
				m_oContext.startActivity(intent);
			}
		});
	}

	@Override
	public int getListDataType()
	{
		return AppConstants.OBJ_TYPE_WEIBO;
	}

	@Override
	public List getDataList(int _channelId, int _pageIndex, int _dataRequestMode)
	{
		List data = new ArrayList<CMyStatus>();
		// The offline setting and connectivity are checked first, so no Weibo call is made in
		// either case and the caller gets an empty, non-null list.
		if (SysSettingHelper.isOffline(m_oContext)
				|| !Tool.checkNetWork(m_oContext))
			return data;
		CMyWeibo weibo = CMyWeiboHelper.getInstance(m_oContext)
				.getCMyWeiboInstance();
		if (weibo != null)
		{
			// The list's page index is zero-based and the timeline request is one-based: page 0
			// asks for timeline page 1. If no CMyWeibo instance exists, the empty list is
			// returned.
			data = weibo.getUserTimeline(_pageIndex + 1);
		}
		return data;
	}

	/**
	 * Static, so the toggle is shared by all OfficialweiboList instances and survives for the life
	 * of the process rather than per screen.
	 */
	private static int count = 0;

	@Override
	public void preparedView(Context _context, AbsListView _currListview)
	{
		super.preparedView(_context, _currListview);
		// Open authorization only on every other call while the token is invalid
		if (!CMyWeiboHelper.getInstance(m_oContext).tokenIsValidate()
				&& count == 0)
		{
			Intent intent = new Intent(m_oContext, Authorize2Activity.class);
			m_oContext.startActivity(intent);
		}
		// Trace: count 0 with an invalid token opens authorization, then count becomes 1. The next
		// call skips authorization and resets count to 0. The counter toggles whether or not the
		// token is valid.
		if (count > 0)
		{
			count = 0;
		}
		else
			count++;
	}

}
