/*
 * Lets the user share a title, abstract and link on the microblog platform picked in OAuth2Util
 * ("sina", "qq" or "wangyi"), with login/logout and a live character budget. onCreate wires the
 * views and restores the saved per-platform token from SharedPreferences. It then starts a worker
 * thread that shortens the link and composes the draft. Worker threads report back by posting
 * Message objects to the handler, which updates the UI on the main thread: what 0 means the draft
 * is ready, 1 refreshes the account label, 2 carries a post result. Posting, logout and the
 * account label all branch on mCurWeibo, bAccountBinded and the shared token.
 */
package com.calbedor.jiangmen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.calbedor.oauth.OAuth2AccessToken;
import com.calbedor.oauth.OAuth2Util;
import com.calbedor.util.CMyLog;
import com.calbedor.util.StringHelper;
import com.calbedor.util.Tool;
import com.calbedor.weibo.SinaWeiboError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sina.com.weibo.net.AccessToken;
import sina.com.weibo.net.Weibo;
import sina.com.weibo.net.WeiboException;
import sina.com.weibo.net.WeiboParameters;
import sina.org.json.JSONArray;
import sina.org.json.JSONException;
import sina.org.json.JSONObject;

import t4j.OAuthVersion;
import t4j.TBlog;
import t4j.TBlogException;
import t4j.data.Status;

public class ShareActivity extends Activity {
	private TextView mHeadTitle; // 标题名称
	private TextView mPostMsg; // 微博内容
	private TextView mAcountInfo; // 当前登录微博
	private TextView mLeaveSize;// 剩余字数
	private TextView mLeaveTitle;// 可输入或超出
	private Button mPostBtn; // 发微博
	private ImageView mLoginLogout; // 登录登出按钮
	private String mCurWeibo; // 当前所用微博平台
	private Context mContext;// 上下文内容
	private String mCurWeiboTitle; // 当前微博用户名
	/**
	 * Set by checkWeiboAccount from a valid saved token and by onActivityResult after a successful
	 * login, and cleared on logout; the post button and the login/logout icon both branch on it.
	 */
	private boolean bAccountBinded = false; // 当前微博用户是否已登录
	private OAuth2AccessToken token; // 当前微博用户登录所用token（包含expires_in过期时间、accessToken）
	/**
	 * Created in setViews and shown while the draft is composed or a post is sent; handler cases 0
	 * and 2 dismiss it.
	 */
	private ProgressDialog dialog = null;
	// 等待对话框
	private SharedPreferences settings;
	// 存储当前用户信息

	private int m_nMore = -1;

	// 当前超出的字数
	private Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The Handler is created with the activity on the main thread, so this runs there and
			// worker threads route all view updates through it.
			switch (msg.what) {
			// Draft from FilterContent: the text is applied only when non-empty, and setting it
			// fires the TextWatcher so the remaining-count display updates.
			case 0:
				String title = (String) msg.obj;
				if (!StringHelper.isEmpty(title)) {
					mPostMsg.setText(title);
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog.setMessage("");
				break;
			// Posted after a nickname lookup; mirrors the label and icon logic at the end of
			// checkWeiboAccount.
			case 1:
				mAcountInfo.setText(mCurWeiboTitle);
				if (bAccountBinded) {
					mLoginLogout.setImageResource(R.drawable.logout);
				} else {
					mLoginLogout.setImageResource(R.drawable.login);
				}
				break;
			// Post result from UpdateStatusThread: arg1 > 0 means the platform accepted the post
			// and the screen closes; otherwise obj, if set, carries the platform's error text for
			// the toast.
			case 2:
				if (dialog != null) {
					dialog.dismiss();
				}
				if (msg.arg1 > 0) {
					Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
					ShareActivity.this.finish();
				} else {
					String sError = "";
					String error = (msg.obj == null ? "" : msg.obj.toString());
					if (!StringHelper.isEmpty(error)) {
						sError += "" + error;
					}
					Toast.makeText(mContext, sError, Toast.LENGTH_SHORT).show();
				}
			default:
				break;
			}
		}
	};
	/**
	 * Each of the three callbacks recounts the whole text, so the counter stays correct whatever
	 * the edit.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			textCountSet();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			textCountSet();
		}

		@Override
		public void afterTextChanged(Editable s) {
			textCountSet();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		mContext = this.getApplicationContext();
		// Order matters: setViews runs first because checkWeiboAccount writes the account label
		// and icon, and setData shows the dialog created there; checkWeiboAccount precedes setData
		// so the token is loaded before FilterContent tries to shorten the link.
		setViews();
		checkWeiboAccount();
		setData();
		setOnClickListener();
		ActivityManager.getInstance().addActivity(this);
	}

	private void setViews() {
		mHeadTitle = (TextView) findViewById(R.id.share_wb_title);
		mPostMsg = (TextView) findViewById(R.id.edit_postmessage);
		mAcountInfo = (TextView) findViewById(R.id.account_info);
		mLeaveSize = (TextView) findViewById(R.id.leave_size2);
		mLeaveTitle = (TextView) findViewById(R.id.leave_size3);
		mPostBtn = (Button) findViewById(R.id.do_postmicroblog_button);
		dialog = new ProgressDialog(this);
		dialog.setMessage("");
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		// Attached before any text is set, so the first draft delivered by the handler also
		// updates the counter.
		mPostMsg.addTextChangedListener(watcher);
		mLoginLogout = (ImageView) findViewById(R.id.login_logout_btn);
	}

	private void setData() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Missing extras become empty strings so FilterContent can concatenate them without null
		// checks.
		String title = bundle.getString("title");
		String url = bundle.getString("url");
		String _abstract = bundle.getString("abstract");
		if (title == null) {
			title = "";
		}
		if (url == null) {
			url = "";
		}
		if (_abstract == null) {
			_abstract = "";
		}
		OAuth2Util conf = OAuth2Util.getInstance();
		mCurWeibo = conf.getCurWeibo();
		// Each platform key gets its own setup in OAuth2Util; an unknown key leaves the title and
		// setup untouched.
		if (mCurWeibo.equals("sina")) {
			mHeadTitle.setText("");
			mCurWeiboTitle = "";
			conf.initSinaData(this);
		} else if (mCurWeibo.equals("qq")) {
			mHeadTitle.setText("");
			mCurWeiboTitle = "";
			conf.initQqData();
		} else if (mCurWeibo.equals("wangyi")) {
			conf.initWangyiData();
			// These tblog4j properties are set here, before any TBlog instance is created in this
			// class.
			System.setProperty("tblog4j.oauth.consumerKey", "");
			System.setProperty("tblog4j.oauth.consumerSecret", "");
			mCurWeiboTitle = "";
			mHeadTitle.setText("");
		}

		// Stays up until the handler's case 0 dismisses it when FilterContent finishes.
		dialog.show();
		FilterContent workThread = new FilterContent(title, _abstract, url);
		workThread.start();
	}

	/**
	 * Runs link shortening, which may do network I/O, off the main thread; its only output is a
	 * what-0 message carrying the composed draft.
	 */
	private class FilterContent extends Thread {
		private String mTitle;
		private String mAbstract;
		private String mUrl;

		public FilterContent(String _title, String _abstract, String _url) {
			mTitle = _title;
			mAbstract = _abstract;
			mUrl = _url;
		}

		@Override
		public void run() {
			String shortUrl = getShortLink(mUrl);
			String sTitle = filter(mTitle);
			String sAbstract = filter(mAbstract);
			android.os.Message msg = handle.obtainMessage(0);
			// The draft is the filtered title and abstract joined by the fixed separators, then an
			// ellipsis and the short link, or the original link if shortening fails.
			msg.obj = "\ufffd\ufffd" + sTitle + "\ufffd\ufffd" + sAbstract + "..." + shortUrl;
			handle.sendMessage(msg);
		}

	}

	/**
	 * 
	 * 过滤内容文本
	 * 
	 * @param _string
	 *            输入内容
	 * @return 过滤后剩余内容
	 */

	private String filter(String _string) {
		// Null or empty input is returned unchanged.
		if (!StringHelper.isEmpty(_string)) {
			String sStartWith = "";
			String sEndWith = "";
			_string = _string.replaceAll(sStartWith, "").replaceAll(sEndWith,
					"");
		}
		return _string;
	}

	private String getShortLink(String _longLink) {
		// Without a link or a network the input is returned as is; only the "sina" branch calls a
		// shortener, so "wangyi" and "qq" always get the long link back.
		if (!StringHelper.isEmpty(_longLink) && Tool.checkNetWork(mContext)) {
			String shortLink = "";
			if (mCurWeibo.equals("sina")) {
				// No token means no authorized request can be made, so the long link is used.
				if (null == token) {
					return _longLink;
				}

				Weibo sinaWeibo = Weibo.getInstance();
				WeiboParameters params = new WeiboParameters();
				params.add("url_long", _longLink);
				params.add("access_token", token.getAccessToken());
				String httpMethod = "GET";
				try {
					String result = sinaWeibo.request(this,
							"https://api.weibo.com/2/short_url/shorten.json",
							params, httpMethod, null);
					CMyLog.i("shareActivity", "longlink:" + _longLink);
					CMyLog.i("shareActivity", result);
					// Expected shape is {"urls":[{"result":true,"url_short":...}]}; only the first
					// entry is read, and a missing key or empty array throws JSONException, which
					// is caught and leaves shortLink empty.
					JSONObject oJo = new JSONObject(result);
					JSONArray list = oJo.getJSONArray("urls");
					if (list != null) {
						JSONObject oUrl = list.getJSONObject(0);
						Boolean rel = oUrl.getBoolean("result");
						if (rel) {
							shortLink = oUrl.getString("url_short");
						}
					}
				} catch (WeiboException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (mCurWeibo.equals("wangyi")) {

			} else if (mCurWeibo.equals("qq")) {

			}
			// Every failure path (exception, result false, nothing returned) leaves shortLink
			// empty, so the caller still gets a usable link.
			if (StringHelper.isEmpty(shortLink)) {
				shortLink = _longLink;
			}
			_longLink = shortLink;
		}
		return _longLink;
	}

	/**
	 * 检查当前用户是否已绑定微博账户，检查当前可用微博
	 */
	private void checkWeiboAccount() {
		// onCreate calls this before setData, so mCurWeibo is normally still unset here and is
		// read from OAuth2Util directly.
		if (StringHelper.isEmpty(mCurWeibo)) {
			OAuth2Util conf = OAuth2Util.getInstance();
			mCurWeibo = conf.getCurWeibo();
		}
		/**
		 * 创建一个SharedPreferences接口对象
		 */
		if (mCurWeibo.equals("sina")) {
			settings = getSharedPreferences("sina",
					Context.MODE_PRIVATE);
		} else if (mCurWeibo.equals("wangyi")) {
			settings = getSharedPreferences("wangyi",
					Context.MODE_PRIVATE);
		} else if (mCurWeibo.equals("qq")) {
			settings = getSharedPreferences("qq",
					Context.MODE_PRIVATE);
		}
		// settings stays null for an unknown platform key, which counts as not bound.
		if (settings != null) {
			String accessToken = settings.getString("access_token", "");
			long expires = settings.getLong("expires_in", 0);
			// A binding needs both a non-empty stored token and an unexpired expiry; otherwise the
			// user is treated as logged out even if stale data remains.
			if (!StringHelper.isEmpty(accessToken)
					&& !OAuth2AccessToken.isExpires(expires)) {
				this.bAccountBinded = true;

				// The shared token object is cleared before refilling, so fields from another
				// platform, such as a qq openid, do not carry over.
				token = OAuth2AccessToken.getInstance();
				token.clear();
				token.setAccessToken(accessToken);
				token.setExpiresIn(expires);
				if (mCurWeibo.equals("qq")) {
					token.setOpenId(settings.getString("openid", ""));
					token.setOpenKey(settings.getString("openkey", ""));
				}
				if (mCurWeibo.equals("sina")) {
					token.setUid(settings.getString("uid", ""));
				}
				// mCurWeiboTitle is still null here when called from onCreate, so a missing "name"
				// entry yields null and triggers the server lookup below.
				mCurWeiboTitle = settings.getString("name", mCurWeiboTitle);
				/*
				 * 如果用户名为空，则使用已有的token从网上获取一次
				 */
				if (mCurWeiboTitle == null) {
					// The lookup runs off the main thread; the name is persisted only when
					// non-empty, but the handler is always told to refresh the label.
					new Thread(new Runnable() {

						@Override
						public void run() {
							String nick = getScreenNameFromServer();
							if (!StringHelper.isEmpty(nick)) {
								mCurWeiboTitle = nick;
								setAccessTokenAndAccessSecret();
							}

							Message msg = handle.obtainMessage(1);
							handle.sendMessage(msg);
						}
					}).start();
				}
			} else {
				this.bAccountBinded = false;
			}
		} else {
			this.bAccountBinded = false;
		}
		// A null name shows the logged-out state until the background lookup posts what 1.
		if (this.bAccountBinded && mCurWeiboTitle != null) {
			mAcountInfo.setText(mCurWeiboTitle);
			mLoginLogout.setImageResource(R.drawable.logout);
		} else {
			mAcountInfo.setText("");
			mLoginLogout.setImageResource(R.drawable.login);
		}
	}

	/**
	 * 绑定监听事件
	 */
	private void setOnClickListener() {
		// 提交
		mPostBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断是否有绑定
				if (bAccountBinded) {
					// 判断网络状态
					if (!Tool.checkNetWork(mContext)) {
						Toast.makeText(mContext, "", Toast.LENGTH_LONG)
								.show();
					} else {
						// 验证微博内容
						if (isChecked()) {
							// The dialog stays up until the worker posts its what-2 result.
							dialog.show();
							Thread thread = new Thread(new UpdateStatusThread());
							thread.start();
						}
					}
				} else {
					Toast.makeText(mContext, "", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		// 登录登出事件
		mLoginLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bAccountBinded) {
					// 退出
					if (settings == null) {
						if (StringHelper.isEmpty(mCurWeibo)) {
							OAuth2Util conf = OAuth2Util.getInstance();
							mCurWeibo = conf.getCurWeibo();
						}
						// 创建一个SharedPreferences接口对象
						if (mCurWeibo.equals("sina")) {
							settings = getSharedPreferences("sina",
									Context.MODE_PRIVATE);
						} else if (mCurWeibo.equals("wangyi")) {
							settings = getSharedPreferences("wangyi",
									Context.MODE_PRIVATE);
						} else if (mCurWeibo.equals("qq")) {
							settings = getSharedPreferences("qq",
									Context.MODE_PRIVATE);
						}
					}
					// Clearing the editor removes every stored key for the current platform,
					// including token, expiry and name.
					if (settings != null) {
						// 使用SharedPreferences接口对象的edit()方法可以打开编辑器
						settings.edit().clear().commit();
						// 由编辑器的commit()方法提交数据给SharedPreferences接口对象

						bAccountBinded = false;
						mAcountInfo.setText("");
						token.clear();
						((ImageView) v).setImageResource(R.drawable.login);
					}
				} else {
					// 跳转绑定微博界面
					Intent intent = new Intent(ShareActivity.this,
							Authorize2Activity.class);
					// onActivityResult does not check request code 1; it looks only at the result
					// code.
					startActivityForResult(intent, 1);
				}
			}
		});
	}

	/**
	 * 网上获取用户名称
	 * 
	 */
	private String getScreenNameFromServer() {
		// Returns null whenever the lookup fails; sina and wangyi exceptions are swallowed without
		// logging.
		String sName = null;
		// Refreshes the field from OAuth2AccessToken.getInstance() before use, so the branches
		// below read its current values.
		token = OAuth2AccessToken.getInstance();
		if (mCurWeibo.equals("sina")) {
			Weibo wb = Weibo.getInstance();
			try {
				sName = wb.getUserScreenName(this, token.getAccessToken(),
						token.getUid());
			} catch (WeiboException e) {
			} catch (JSONException e) {
			}
		} else if (mCurWeibo.equals("wangyi")) {
			TBlog tblog = new TBlog(OAuthVersion.V2);
			tblog.setOAuth2AccessToken(token.getAccessToken());
			try {
				sName = tblog.verifyCredentials().getName();
			} catch (TBlogException e) {
			} catch (Exception e) {
			}
		} else if (mCurWeibo.equals("qq")) {
			OAuthV2 oauth = new OAuthV2();
			oauth.setAccessToken(token.getAccessToken());
			oauth.setOpenid(token.getOpenId());
			oauth.setOpenkey(token.getOpenKey());
			oauth.setClientId("");
			UserAPI userAPI = new UserAPI("");
			try {
				String response = userAPI.info(oauth, "json");
				org.json.JSONObject root = new org.json.JSONObject(response);
				org.json.JSONObject data = root.getJSONObject("data");
				// The qq response nests the profile under "data"; "nick" is preferred, falling
				// back to "name" when it is empty.
				sName = data.getString("nick");
				if (StringHelper.isEmpty(sName)) {
					sName = data.getString("name");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Called after the try block, so the connection is shut even when the request or
			// parsing fails.
			userAPI.shutdownConnection();
		}
		return sName;
	}

	/**
	 * 授权成功回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK marks the account bound at once; the nickname and label follow later from
		// the background thread.
		if (resultCode == RESULT_OK) {
			bAccountBinded = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					String nick = getScreenNameFromServer();
					if (!StringHelper.isEmpty(nick)) {
						mCurWeiboTitle = nick;
					}
					// Unlike the path in checkWeiboAccount, the name is stored even when the
					// lookup returned nothing.
					setAccessTokenAndAccessSecret();

					Message msg = handle.obtainMessage(1);
					handle.sendMessage(msg);
				}
			}).start();
			mLoginLogout.setImageResource(R.drawable.logout);
			Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT)
					.show();
		} else {
			bAccountBinded = false;
			mAcountInfo.setText("");
		}
	}

	/**
	 * Writes mCurWeiboTitle under "name" into the current platform's preferences file, where
	 * checkWeiboAccount reads it on the next start instead of asking the server again.
	 */
	private void setAccessTokenAndAccessSecret() {
		SharedPreferences settings = null;
		if (mCurWeibo.equals("sina")) {
			settings = getSharedPreferences("sina",
					Context.MODE_PRIVATE);
		} else if (mCurWeibo.equals("wangyi")) {
			settings = getSharedPreferences("wangyi",
					Context.MODE_PRIVATE);
		} else if (mCurWeibo.equals("qq")) {
			settings = getSharedPreferences("qq",
					Context.MODE_PRIVATE);
		}
		// 使用SharedPreferences接口对象的edit()方法可以打开编辑器
		SharedPreferences.Editor editor = settings.edit();
		// 由编辑器的commit()方法提交数据给SharedPreferences接口对象
		editor.putString("name", mCurWeiboTitle);
		editor.commit();
	}

	/**
	 * Runs on the worker thread started by the post button; handleMsg starts as failure (arg1 0)
	 * and is sent on every path, including exceptions, so the dialog is dismissed.
	 */
	private void share2qq() {
		OAuthV2 oauth = new OAuthV2();
		oauth.setAccessToken(token.getAccessToken());
		oauth.setOpenid(token.getOpenId());
		oauth.setOpenkey(token.getOpenKey());
		oauth.setClientId("");
		TAPI tAPI = new TAPI("");
		android.os.Message handleMsg = handle.obtainMessage(2);
		handleMsg.arg1 = 0;
		try {
			// 发布微博
			String msg = mPostMsg.getText().toString();
			String ip = Tool.getLocalIpAddress();
			String rlt = tAPI.add(oauth, "json", msg, ip);
			CMyLog.i("share", rlt);
			if (rlt != null) {
				org.json.JSONObject jsonObject = new org.json.JSONObject(rlt);
				String rmsg = jsonObject.getString("msg");
				// The qq API signals success with msg "ok", compared case-insensitively; any other
				// non-empty msg becomes the toast text.
				if ("ok".equalsIgnoreCase(rmsg)) {
					handleMsg.arg1 = 1;
				} else {
					CMyLog.e("", rmsg);
					if (!StringHelper.isEmpty(rmsg)) {
						handleMsg.obj = rmsg;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CMyLog.e("", e.getMessage());
		}
		tAPI.shutdownConnection();
		handle.sendMessage(handleMsg);
	}

	/**
	 * 验证微博内容
	 * 
	 * @return
	 */
	private boolean isChecked() {
		// Called on the main thread just before posting; relies on m_nMore having been updated by
		// the TextWatcher.
		boolean bChecked = true;
		// Example: 150 counted units against a 140 limit gives m_nMore 10, and the post is blocked
		// with that count in the toast.
		if (m_nMore > 0) {
			bChecked = false;
			Toast.makeText(mContext, "" + m_nMore + "\ufffd\ufffd", Toast.LENGTH_SHORT).show();
		} else {
			// Whitespace-only text is treated as empty.
			if (StringHelper.isEmpty(mPostMsg.getText().toString().trim())) {
				Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
				bChecked = false;
			}
		}
		return bChecked;
	}

	/**
	 * 统计文本剩余字数
	 * */
	private void textCountSet() {
		// 1.获取当前发微博内容
		String textContent = mPostMsg.getText().toString();
		setLeaveInfo(textContent);
	}

	class UpdateStatusThread implements Runnable {

		@Override
		public void run() {
			// Dispatches on mCurWeibo ignoring case, unlike the exact comparisons elsewhere in the
			// class.
			if (mCurWeibo.equalsIgnoreCase("sina")) {
				share2sina();
			} else if (mCurWeibo
					.equalsIgnoreCase("wangyi")) {
				share2wangyi();
			} else if (mCurWeibo.equalsIgnoreCase("qq")) {
				share2qq();
			}
		}

		private void share2sina() {
			Weibo weibo = Weibo.getInstance();
			// The sina client is given only the access token; the second argument is passed as
			// null.
			weibo.setAccessToken(new AccessToken(token.getAccessToken(), null));
			android.os.Message handleMsg = handle.obtainMessage(2);
			handleMsg.arg1 = 0;
			try {
				// 更新状态
				String msg = mPostMsg.getText().toString();
				String rlt = weibo.update(ShareActivity.this, msg);
				org.json.JSONObject jsonObject = new org.json.JSONObject(rlt);
				if (jsonObject != null) {
					// optString returns an empty string for absent keys, so a response with
					// neither "error" nor "error_code" counts as success.
					String error = jsonObject.optString("error");
					String error_code = jsonObject.optString("error_code");
					if (StringHelper.isEmpty(error_code)
							&& StringHelper.isEmpty(error)) {
						handleMsg.arg1 = 1;
					} else {
						CMyLog.e("shareActivity", "error:" + error + ";error_code:"
								+ error_code);
						SinaWeiboError oError = new SinaWeiboError();
						// Maps the code to a message through SinaWeiboError; when there is no
						// mapping the raw error text is shown.
						String errorInfo = oError.getErrorInfo(error_code);
						if (errorInfo == null) {
							errorInfo = error;
						}
						handleMsg.obj = errorInfo;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				CMyLog.e("WeiboPub", e.getMessage());
			}
			handle.sendMessage(handleMsg);
		}

		private void share2wangyi() {
			TBlog tblog = new TBlog(OAuthVersion.V2);
			tblog.setOAuth2AccessToken(token.getAccessToken());
			android.os.Message handleMsg = handle.obtainMessage(2);
			handleMsg.arg1 = 0;
			try {

				// 更新状态
				String msg = mPostMsg.getText().toString();
				Status status = tblog.updateStatus(msg);
				// Success means the returned status carries non-empty text; a null status or an
				// exception leaves arg1 at 0.
				if (status != null) {
					String text = status.getText();
					if (!StringHelper.isEmpty(text)) {
						handleMsg.arg1 = 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				CMyLog.e("", e.getMessage());
			}
			handle.sendMessage(handleMsg);
		}
	}

	/**
	 * Counts URLs in the text and returns the text with them removed, so setLeaveInfo can charge
	 * each link a fixed cost instead of its length.
	 */
	private Content filterUrl(String _content) {
		Content oContent = new Content();
		// Matches a scheme from the listed set, then either a dotted host name whose last label
		// has 2 to 5 letters or a dotted four-part number, then an optional port and any path;
		// both platforms use the same pattern.
		String sQQUrlReg = "((news|telnet|nttp|file|http|ftp|https)://){1}(([-A-Za-z0-9]+(\\.[-A-Za-z0-9]+)*(\\.[-A-Za-z]{2,5}))|([0-9]{1,3}(\\.[0-9]{1,3}){3}))(:[0-9]*)?(/[-A-Za-z0-9_\\$\\.\\+\\!\\*\\(\\),;:@&=\\?/~\\#\\%]*)*";
		String sSinaUrlReg = sQQUrlReg;
		if (!StringHelper.isEmpty(_content)) {
			Pattern pattern;
			if (mCurWeibo.equals("sina")) {
				pattern = Pattern.compile(sSinaUrlReg);
			} else if (mCurWeibo.equals("qq")) {
				pattern = Pattern.compile(sQQUrlReg);
			} else {
				pattern = Pattern.compile(sSinaUrlReg);
			}
			Matcher matcher = pattern.matcher(_content);
			while (matcher.find()) {
				oContent.nUrlNum++;
			}
			// replaceAll resets the matcher, so the find() loop above does not change which URLs
			// are removed.
			oContent.sNewContent = matcher.replaceAll("");
		}
		return oContent;
	}

	// 内容类
	class Content {
		/**
		 * Stays 0, with sNewContent left at its initial value, when filterUrl gets empty input.
		 */
		public int nUrlNum = 0;
		public String sNewContent = "";
	}

	/**
	 * Shows how many units remain (normal colour) or how many are over (red), and stores sum - max
	 * in m_nMore for isChecked.
	 */
	private void setLeaveInfo(String textContent) {
		int max = 140;
		if (mCurWeibo.equals("wangyi")) {
			max = 163;
		}
		int sum = 0;
		if (!StringHelper.isEmpty(textContent)) {
			if (mCurWeibo.equals("sina")
					|| mCurWeibo.equals("qq")) {
				// For sina and qq, a character whose default-charset encoding needs more than one
				// byte counts as one unit, single-byte characters count half (rounded up), and
				// each removed URL counts a flat 10 (sina) or 11 (qq).
				int en = 0;
				int cn = 0;
				Content content = filterUrl(textContent);
				char[] charArray = content.sNewContent.toCharArray();
				for (int i = 0; i < charArray.length; i++) {
					if (String.valueOf(charArray[i]).getBytes().length > 1) {
						cn++;
					} else {
						en++;
					}
				}
				int urlLength = 10;
				if (mCurWeibo.equals("sina")) {
					urlLength = 10;
					sum = cn + (en + 1) / 2 + content.nUrlNum * urlLength;
				} else {
					urlLength = 11;
					sum = cn + (en + 1) / 2 + content.nUrlNum * urlLength;
				}
			} else {
				// wangyi counts plain Java chars against its 163 limit.
				sum = textContent.length();
			}
		}
		if (sum <= max) {
			mLeaveSize.setTextColor(getResources().getColor(R.color.text_color));
			mLeaveSize.setText(String.valueOf(max - sum));
			mLeaveTitle.setText(R.string.caninput);
		} else {
			mLeaveSize.setTextColor(Color.RED);
			mLeaveSize.setText(String.valueOf(sum - max));
			mLeaveTitle.setText(R.string.morethan);
		}

		// Zero or negative means within the limit; with empty text it equals -max, which lets
		// isChecked go on to its empty-text check.
		m_nMore = sum - max;
	}

}
