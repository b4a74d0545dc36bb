/*
 * Stateless helpers shared by the screens. They cover connectivity and list-type checks, size
 * variants of image URLs, bitmap scaling and local IP lookup, plus the settings, clear-cache,
 * about and exit actions that BaseActivity's menu calls. Dialogs attach to the parent activity
 * when the caller sits inside a tab host. Exit ends in ActivityManager finishing every registered
 * activity.
 */
package com.calbedor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.jiangmen.ActivityManager;
import com.calbedor.jiangmen.PushService;
import com.calbedor.jiangmen.R;
import com.calbedor.jiangmen.SettingActivity;
import com.calbedor.jiangmen.manage.ServerConfigInfoHelper;
import com.calbedor.listtype.BaseListTypeHandler;
import com.calbedor.persistent.Channel;
import com.calbedor.persistent.Document;
import com.calbedor.service.DocumentService;
import com.calbedor.weibo.CMyStatus;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

/**
 * 通用工具类：网络检查、图片地址处理以及菜单中的设置、清除缓存、关于、退出操作
 */
public class Tool {

	/**
	 * 检查网络是否可用
	 */
	public static boolean checkNetWork(Context _context) {
		ConnectivityManager manager = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network both give false; a network that is
		// still connecting also gives false, since isConnected must be true.
		NetworkInfo info = (manager == null) ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 列表数据的类型是否与列表类型处理类要求的一致（605：文档，101：频道，606：微博），空列表视为一致
	 */
	public static boolean isDataMatchListType(BaseListTypeHandler _handler, List _dataList) {
		// A null handler or list fails, while an empty list passes because the loop never runs.
		if (_handler == null || _dataList == null) {
			return false;
		}
		int nListDataType = _handler.getListDataType();
		for (int i = 0; i < _dataList.size(); i++) {
			Object obj = _dataList.get(i);
			// Every element must match, so [Document, Channel] in a document list fails at index
			// 1; a type other than the three constants matches nothing, so any non-empty list
			// fails.
			boolean bMatch = (nListDataType == AppConstants.OBJ_TYPE_DOCUMENT && obj instanceof Document)
					|| (nListDataType == AppConstants.OBJ_TYPE_CHANNEL && obj instanceof Channel)
					|| (nListDataType == AppConstants.OBJ_TYPE_WEIBO && obj instanceof CMyStatus);
			if (!bMatch) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取指定尺寸的图片地址，如 a.jpg 加 _300 得到 a_300.jpg；没有扩展名时返回原地址
	 */
	public static String getSpecialImageUrl(String _url, String _size) {
		if (StringHelper.isEmpty(_url)) {
			return _url;
		}
		int nDotPos = _url.lastIndexOf('.');
		if (nDotPos <= _url.lastIndexOf('/')) {
			return _url;
		}
		return _url.substring(0, nDotPos) + _size + _url.substring(nDotPos);
	}

	/**
	 * 由指定尺寸的图片地址得到原始图片地址，如 a_300.jpg 得到 a.jpg；不是尺寸图片地址时返回原地址
	 */
	public static String getOrginalURrl(String _url) {
		// Removes an underscore and its digits only when they sit right before the final
		// extension: "p/a_300.jpg" gives "p/a.jpg", while "p/a_b.jpg" and "p_300/a.jpg" stay
		// unchanged. _url must not be null.
		return _url.replaceFirst("_\\d+(\\.[^./]*)$", "$1");
	}

	/**
	 * 将图片缩放到指定宽高
	 */
	public static Bitmap getScaleBitmap(Bitmap _bitmap, int _width, int _height) {
		if (_bitmap == null) {
			return null;
		}
		// Scales to exactly the given size, so the aspect ratio changes whenever it differs from
		// the source's.
		return Bitmap.createScaledBitmap(_bitmap, _width, _height, true);
	}

	/**
	 * 获取本机IPv4地址（非回环地址），没有时返回null
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Returns the first non-loopback IPv4 address in enumeration order, passing
					// over IPv6 addresses.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// An error is logged only in debug mode and ends in null, just as when no address is
			// found.
			CMyLog.e("Tool", "getLocalIpAddress:" + e.getMessage());
		}
		return null;
	}

	/**
	 * 标签页中的Activity没有自己的窗口，对话框要挂在所在的TabActivity上
	 */
	private static Activity getDialogOwner(Activity _activity) {
		return (_activity.getParent() != null) ? _activity.getParent() : _activity;
	}

	/**
	 * 打开设置页
	 */
	public static void setting(Activity _activity) {
		_activity.startActivity(new Intent(_activity, SettingActivity.class));
	}

	/**
	 * 选择清除方式（一周前的缓存或全部缓存）后清除缓存数据
	 */
	public static void clearCacheData(final Activity _activity) {
		// Names and values are paired by index: the dialog reports a row index, and modes[which]
		// is the value passed to clearCacheData, so both arrays need the same order and length.
		final String[] modes = _activity.getResources().getStringArray(R.array.clearcachedataitemvalue);
		// A one-element array lets the anonymous listeners update the choice; it starts at
		// modes[0] to match row 0 being checked, so confirming without touching the list uses the
		// first mode.
		final int[] nSelectedMode = new int[] { Integer.parseInt(modes[0]) };
		new AlertDialog.Builder(getDialogOwner(_activity))
				.setTitle(R.string.clear_cache_title)
				.setSingleChoiceItems(R.array.clearcachedataitemname, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								nSelectedMode[0] = Integer.parseInt(modes[which]);
							}
						})
				.setPositiveButton(R.string.common_clear_cache_sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								new DocumentService(_activity).clearCacheData(nSelectedMode[0]);
								Toast.makeText(_activity, R.string.common_clear_cache_success,
										Toast.LENGTH_SHORT).show();
							}
						})
				.setNegativeButton(R.string.common_cancel, null)
				.show();
	}

	/**
	 * 显示关于信息：应用名称、版本、公司介绍和版权信息（取自服务器配置cs.xml）
	 */
	public static void showAbout(Activity _activity) {
		Activity owner = getDialogOwner(_activity);
		View view = LayoutInflater.from(owner).inflate(R.layout.about_layout, null);
		String sVersion = "";
		try {
			// If the package lookup fails, the version stays empty and the line shows the label
			// without a number.
			sVersion = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		String sAppName = getConfigInfo(_activity, AppConstants.APP_NAME);
		// The app name from server config takes priority; an empty value falls back to the
		// app_name resource.
		if (StringHelper.isEmpty(sAppName)) {
			sAppName = _activity.getString(R.string.app_name);
		}
		((TextView) view.findViewById(R.id.version_info)).setText(sAppName + " "
				+ _activity.getString(R.string.common_current_version) + sVersion);
		((TextView) view.findViewById(R.id.companyinfo)).setText(getConfigInfo(_activity, AppConstants.COMPANY_INFO));
		((TextView) view.findViewById(R.id.copyright)).setText(getConfigInfo(_activity, AppConstants.COPY_RIGTH));
		new AlertDialog.Builder(owner).setTitle(R.string.about_title).setView(view)
				.setPositiveButton(R.string.common_sure, null).show();
	}

	/**
	 * Lookup exceptions become an empty string, so the about dialog shows blank fields instead of
	 * failing.
	 */
	private static String getConfigInfo(Context _context, String _configName) {
		try {
			return StringHelper.showNull(ServerConfigInfoHelper.getConfigInfo(_context, _configName), "");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 确认后退出应用
	 */
	public static void exit(final Activity _activity) {
		new AlertDialog.Builder(getDialogOwner(_activity))
				.setTitle(R.string.exit_alertdialog_title)
				.setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button exits; cancel just dismisses the dialog.
						exitWithoutDialog(_activity);
					}
				})
				.setNegativeButton(R.string.common_cancel, null)
				.show();
	}

	/**
	 * 按返回键时确认退出
	 */
	public static void exit4KeyBack(Activity _activity) {
		// The back key shares the confirmation dialog used by the menu's exit item.
		exit(_activity);
	}

	/**
	 * 直接关闭所有Activity
	 */
	public static void exitWithoutDialog(Activity _activity) {
		// Finishes every activity registered in ActivityManager, not just _activity.
		ActivityManager.getInstance().exit();
	}

	/**
	 * WCM地址改变后清除与原站点相关的数据：已加载的服务器配置和推送记录
	 */
	public static void clearSharedPreferences(Context _context) {
		// First empties ServerConfigInfoHelper.m_oConfigInfo, then clears the PushService.PUSH
		// preferences; commit writes them synchronously.
		ServerConfigInfoHelper.m_oConfigInfo.clear();
		_context.getSharedPreferences(PushService.PUSH, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
