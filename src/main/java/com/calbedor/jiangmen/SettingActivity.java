/*
 * Edits three stored settings: the WCM server address and the offline and auto-push flags, which
 * SysSettingHelper loads into the views on create. Saving first needs a non-empty address. If the
 * trimmed address differs from the stored one, a confirm dialog appears; confirming runs a
 * background thread that saves the address and flags, clears all cached data and shared
 * preferences, then signals the handler, which closes the progress dialog and calls
 * Tool.exitWithoutDialog. With an unchanged address, only changed flags are written and the screen
 * closes.
 */
package com.calbedor.jiangmen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calbedor.jiangmen.manage.SysSettingHelper;
import com.calbedor.service.DocumentService;
import com.calbedor.util.AppConstants;
import com.calbedor.util.StringHelper;
import com.calbedor.util.Tool;

/**
 * 用户设置界面
 */

public class SettingActivity extends Activity {
	// 返回按钮
	private ImageButton returnButton;
	// 保存按钮
	private ImageButton saveButton;
	// 重置按钮
	private ImageButton resetButton;
	/**
	 * Compared after trimming against the stored address to decide whether the reset-and-exit path
	 * is needed.
	 */
	private EditText wcmAddress;
	private CheckBox offlineCheckBox;
	private CheckBox autopushCheckBox;

	/**
	 * Shown while SaveSettingAndDeleteDataThread runs and dismissed by the handler when it
	 * finishes.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);

		// Views must be found before setSettings fills them and before listeners are attached to
		// them.
		setViews();
		setSettings();
		setOnClickListeners();

		ActivityManager.getInstance().addActivity(this);
	}

	private void setViews() {
		returnButton = (ImageButton) findViewById(R.id.return_btn);
		saveButton = (ImageButton) findViewById(R.id.saveButton);
		resetButton = (ImageButton) findViewById(R.id.resetButton);
		wcmAddress = (EditText) findViewById(R.id.wcm_address);
		offlineCheckBox = (CheckBox) findViewById(R.id.unonline_check);
		autopushCheckBox = (CheckBox) findViewById(R.id.autosend_check);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("");
		progressDialog.setIndeterminate(false);
		// Cancelable, so the user can close the dialog, but the save thread keeps running and the
		// handler still exits afterwards.
		progressDialog.setCancelable(true);
	}

	private void setSettings() {
		String sWCMAddress = SysSettingHelper
				.getWCMAddress(getApplicationContext());
		wcmAddress.setText(sWCMAddress);
		boolean bOffLine = SysSettingHelper
				.isOffline(getApplicationContext());
		offlineCheckBox.setChecked(bOffLine);
		
		boolean bAutoPush = SysSettingHelper
				.isAutoPush(getApplicationContext());
		autopushCheckBox.setChecked(bAutoPush);
	}

	private void setOnClickListeners() {
		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty address stops the save here; isValid has already shown a toast and
				// moved focus to the field.
				if (isValid()) {
					// A changed address leads to the path that clears cached data, so it is
					// confirmed first.
					if (wcmAdrressIsNeedSave()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								SettingActivity.this);
						builder.setTitle("");
						builder.setMessage("");
						builder.setPositiveButton(R.string.common_sure,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										progressDialog.show();
										new SaveSettingAndDeleteDataThread()
												.start();
									}

								});

						builder.setNegativeButton(R.string.common_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Cancelling closes the screen without saving anything,
										// including any changed checkboxes.
										dialog.dismiss();
										finish();
									}
								});
						builder.show();
					} else {
						// Unchanged address: only flags whose value differs from storage are
						// written, and no data is cleared.
						save();
						finish();
					}
				}
			}
		});

		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only clears the field; nothing is stored until Save is pressed, and an empty
				// field then fails isValid.
				wcmAddress.setText("");
			}
		});
	}

	private class SaveSettingAndDeleteDataThread extends Thread {
		public void run() {
			try {
				// Waits one second before working; an interrupt just ends the wait early.
				sleep(1000);
			} catch (InterruptedException e) {
			}
			// The address is saved before the flags and before the caches and shared preferences
			// are cleared.
			SysSettingHelper.saveWCMAddress(getApplicationContext(),
					wcmAddress.getText().toString().trim());
			save();
			new DocumentService(SettingActivity.this).clearCacheData(AppConstants.CLEAR_CACHE_ALL_MODE);
			Tool.clearSharedPreferences(SettingActivity.this);
			// The handler ignores what, so any message triggers the finish steps.
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Created during field initialization on the main thread, so the dismiss and toast run on the
	 * UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "",
					Toast.LENGTH_LONG).show();
			Tool.exitWithoutDialog(SettingActivity.this);
		}
	};

	/**
	 * Writes "1" or "0" only for flags that changed; for example, a checked offline box with a
	 * stored value of false writes "1", while an unchanged box writes nothing.
	 */
	private void save() {
		if (offLineIsNeedSave()){
		   SysSettingHelper.saveOffline(getApplicationContext(),
				offlineCheckBox.isChecked() ? "1" : "0");
		}
		if (autoPushIsNeedSave()){
			SysSettingHelper.saveAutoPush(getApplicationContext(),
					autopushCheckBox.isChecked() ? "1" : "0");
		}
	}

	private boolean isValid() {
		boolean bResult = false;
		if (StringHelper.isEmpty(wcmAddress.getText().toString())) {
			Toast.makeText(getApplicationContext(), "",
					Toast.LENGTH_SHORT).show();
			bResult = false;
			wcmAddress.requestFocus();
			
		} else {
        	bResult = true;
        }
		return bResult;
	}

	/**
	 * 检查wcm的ip地址是否需要保存
	 * 
	 * @return
	 */
	private boolean wcmAdrressIsNeedSave() {
		String sOld = SysSettingHelper
				.getWCMAddress(getApplicationContext());
		String sNew = wcmAddress.getText().toString().trim();
		return !sOld.equals(sNew);
	}

	/**
	 * 检查“非离线浏览”标记是否需要保存
	 * 
	 * @return
	 */
	private boolean offLineIsNeedSave() {
		boolean bOld = SysSettingHelper.isOffline(getApplicationContext());
		boolean bNew = offlineCheckBox.isChecked();
		return bOld != bNew;
	}
	
	/**
	 * 检查“autoPush”标记是否需要保存
	 * 
	 * @return
	 */
	private boolean autoPushIsNeedSave() {
		boolean bOld = SysSettingHelper.isAutoPush(getApplicationContext());
		boolean bNew = autopushCheckBox.isChecked();
		return bOld != bNew;
	}
}
