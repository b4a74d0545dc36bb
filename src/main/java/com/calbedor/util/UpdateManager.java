/*
 * Checks a version number published by the server against the installed versionCode and, when the
 * server's number is higher, leads the user through downloading and installing a new package.
 * checkUpdate starts a worker thread that runs isUpdate. A positive answer is posted to the
 * main-thread handler, which shows the notice dialog, then the download dialog, which in turn
 * starts DownloadApkThread. That thread and the dialog's cancel button share m_bCancelDownload,
 * and the thread writes progress into m_oProgressBar. The final dismiss-and-install step is posted
 * back to the main thread.
 */
package com.calbedor.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.calbedor.jiangmen.R;
import com.calbedor.jiangmen.manage.ServerConfigInfoHelper;
import com.calbedor.jiangmen.manage.SysSettingHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新：服务器配置cs.xml中updateurl指向的文本文件只含最新版本号（整数，与versionCode比较），
 * 有新版本时提示下载apkurl指向的安装包并安装
 */
public class UpdateManager {
	/** 启动时自动检查：没有新版本时不提示 */
	public static final int CHECK_MODE_AUTO = 1;

	private Context m_oContext = null;
	/**
	 * Bound to the main looper, so dialogs and the install step run on the UI thread whichever
	 * thread posts to it.
	 */
	private Handler m_oHandler = new Handler(Looper.getMainLooper());
	private ProgressBar m_oProgressBar = null;
	private AlertDialog m_oDownloadDialog = null;
	/**
	 * Set by the cancel button or by a download failure; the download loop stops when it is true
	 * and the install is skipped. It is reset to false each time the download dialog opens.
	 */
	private boolean m_bCancelDownload = false;

	public UpdateManager(Context _context) {
		m_oContext = _context;
	}

	/**
	 * 在后台线程检查更新，有新版本时提示下载
	 * @param _nCheckMode 检查方式，CHECK_MODE_AUTO：启动时自动检查，没有新版本时不提示
	 */
	public void checkUpdate(int _nCheckMode) {
		// Network and file work runs off the UI thread; only the notice dialog is posted back.
		new Thread() {
			public void run() {
				if (isUpdate()) {
					m_oHandler.post(new Runnable() {
						public void run() {
							showNoticeDialog();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 服务器上的版本号是否大于已安装的版本号
	 */
	private boolean isUpdate() {
		try {
			String sUpdateUrl = ServerConfigInfoHelper.getConfigInfo(m_oContext, AppConstants.UPDATEURL);
			// No check happens when the config has no update URL, when the app is set to offline,
			// or when no network is available.
			if (StringHelper.isEmpty(sUpdateUrl) || SysSettingHelper.isOffline(m_oContext)
					|| !Tool.checkNetWork(m_oContext)) {
				return false;
			}
			// The version file is saved in the temporary directory under the last name part of its
			// URL, read, then deleted.
			String sLocalPath = FilePathHelper.getTempFileDir() + File.separator
					+ FileHelper.extractFileName(sUpdateUrl);
			if (!HttpClient.post(sUpdateUrl, sLocalPath)) {
				return false;
			}
			// The whole file, once trimmed, must parse as one integer, so "12\n" gives 12; any
			// other text throws into the catch, which reports no update.
			int nServerVersion = Integer.parseInt(FileHelper.readFile(sLocalPath, "utf-8").trim());
			FileHelper.deleteFile(sLocalPath);
			int nVersionCode = m_oContext.getPackageManager().getPackageInfo(m_oContext.getPackageName(), 0).versionCode;
			// The comparison is strict, so an equal server version, such as 12 against an
			// installed 12, offers no update.
			return nServerVersion > nVersionCode;
		} catch (Exception e) {
			CMyLog.e("UpdateManager", "checkUpdate:" + e.getMessage());
			return false;
		}
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(m_oContext)
				.setTitle(R.string.soft_update_title)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton(R.string.soft_update_later, null)
				.show();
	}

	private void showDownloadDialog() {
		// Inflated fresh each time, so m_oProgressBar points at the bar in the newest dialog.
		View view = LayoutInflater.from(m_oContext).inflate(R.layout.softupdate_progress, null);
		m_oProgressBar = (ProgressBar) view.findViewById(R.id.update_progress);
		m_bCancelDownload = false;
		m_oDownloadDialog = new AlertDialog.Builder(m_oContext)
				.setTitle(R.string.soft_updating)
				.setView(view)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only raises the flag; the running download sees it before its next read,
						// then ends without installing.
						m_bCancelDownload = true;
					}
				})
				.show();
		// Started after the dialog is shown, so m_oDownloadDialog is already set when the thread's
		// closing step dismisses it.
		new DownloadApkThread().start();
	}

	/**
	 * 下载安装包，完成后安装
	 */
	private class DownloadApkThread extends Thread {
		public void run() {
			File apkFile = null;
			try {
				String sApkUrl = ServerConfigInfoHelper.getConfigInfo(m_oContext, AppConstants.APKURL);
				// The package is saved in the temporary directory under the file name taken from
				// the apk URL, with parent directories created first.
				apkFile = new File(FilePathHelper.getTempFileDir(), FileHelper.extractFileName(sApkUrl));
				apkFile.getParentFile().mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(sApkUrl).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				// This is -1 when the server sends no length, and in that case the bar is left
				// unchanged.
				int nLength = conn.getContentLength();
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(apkFile);
				try {
					byte[] buff = new byte[4096];
					int nCount = 0;
					int nRead;
					// The cancel flag is checked before each 4096-byte read, so a cancel takes
					// effect after at most one more chunk is written.
					while (!m_bCancelDownload && (nRead = in.read(buff)) != -1) {
						out.write(buff, 0, nRead);
						nCount += nRead;
						if (nLength > 0) {
							// Computed in long so the product cannot overflow: 3,000,000 bytes
							// read of 6,000,000 gives 300,000,000 / 6,000,000 = 50.
							m_oProgressBar.setProgress((int) (nCount * 100L / nLength));
						}
					}
				} finally {
					// The finally block closes the file and the connection even when the copy is
					// cancelled or fails partway; a partial file stays on disk.
					out.close();
					in.close();
					conn.disconnect();
				}
			} catch (Exception e) {
				CMyLog.e("UpdateManager", "download apk:" + e.getMessage());
				// A failed download is treated like a cancel, so the posted step only dismisses
				// the dialog.
				m_bCancelDownload = true;
			}
			final File downloadedFile = apkFile;
			// Posted in every case (cancelled, failed or finished), so the progress dialog always
			// closes on the main thread.
			m_oHandler.post(new Runnable() {
				public void run() {
					m_oDownloadDialog.dismiss();
					if (!m_bCancelDownload) {
						installApk(downloadedFile);
					}
				}
			});
		}
	}

	private void installApk(File _apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file is handed to the system package installer as a file URI with the Android
		// package MIME type.
		intent.setDataAndType(Uri.fromFile(_apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the activity start from whatever context this manager holds, including one
		// that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_oContext.startActivity(intent);
	}
}
