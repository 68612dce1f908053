/*
 * Runs the About screen, which shows the version text and offers an update check and a cache
 * clean. For the update check, a click shows a progress dialog and calls UpdateUtils.checkUpdate.
 * The result comes back as the new_version broadcast, and the receiver turns it into one of two
 * dialogs based on Setting.hasNewVersion. For the cache clean, a click shows a progress dialog and
 * calls DownloadUtils.cleanDownload, which reports through mCleanDownloadListener. That listener
 * posts to mHandler to close the dialog and show a toast. The receiver is registered in onCreate
 * and unregistered in onDestroy, so it listens only while the activity exists.
 */
package com.sysato.videoeditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sysato.Configure;
import com.sysato.download.utils.CleanDownloadListener;
import com.sysato.download.utils.DownloadUtils;
import com.sysato.videoeditor.app.App;
import com.sysato.videoeditor.global.Setting;
import com.sysato.videoeditor.layout.AboutLayout;
import com.sysato.videoeditor.util.UpdateUtils;

public class AboutActivity extends CommonTopTxtActivity {
	
	private AboutLayout mLayout;
	/**
	 * Reacts only to the new_version action and ignores any other. It closes the check progress
	 * dialog before opening the result dialog, so the two never stack.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.sysato.videoeditor.intent.action.new_version".equals(action)) {
				dismissProgressDialog();
				// 3: update available, 2: already up to date
				if (true == Setting.hasNewVersion) {
					showDialog(DIALOG_CONFIRM_UPDATE);
				} else {
					showDialog(DIALOG_NO_NEED_UPDATE);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.sysato.videoeditor.intent.action.new_version");
		// Registered in onCreate rather than onResume, so a result that arrives while the screen
		// is stopped still opens its dialog. This must stay paired with the unregister in
		// onDestroy.
		registerReceiver(mIntentReceiver, mFilter);
		
		mLayout = new AboutLayout(this);	
		
		mBtnLeft.setOnClickListener(mBackOnClickListener);
		setChildContent(mLayout);
		mBtnRight.setVisibility(View.GONE);
		
		// The literal label is joined to Configure.version with no space after the colon.
		mLayout.mVersion.setText("Version:" + Configure.version);
		mLayout.mUpdate.setOnClickListener(mUpdateOnClickListener);
		mLayout.mCleanCache.setOnClickListener(mCleanCacheOnClickListener);
	}

	@Override
	protected void onDestroy() {
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// this call depends on the registration in onCreate having run.
		unregisterReceiver(mIntentReceiver);
		super.onDestroy();
	}

	private View.OnClickListener mBackOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener mUpdateOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The progress dialog stays up until the broadcast arrives and the receiver dismisses
			// it, or until the user cancels it, since it is built cancelable in
			// onCreateProgressDialog.
			showProgressDialog(PROGRESS_DIALOG_CHECK_NEW_VERSION);
			UpdateUtils.checkUpdate(AboutActivity.this);
		}
	};
	
	private View.OnClickListener mCleanCacheOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showProgressDialog(PROGRESS_DIALOG_CLEAN_CAHCE);
			DownloadUtils.cleanDownload(getApplicationContext(),
					mCleanDownloadListener);
		}
	};

	/**
	 * Both outcomes post the same runnable to mHandler, so the dialog and the toast are handled on
	 * the handler's thread rather than in the callback.
	 */
	private CleanDownloadListener mCleanDownloadListener = new CleanDownloadListener() {

		@Override
		public void onCleanFinished() {
			mHandler.post(mDismissDialogRunnable);
		}

		@Override
		public void onCleanError(Exception e) {
			// An error takes the same path as a finish, so the progress dialog is closed in both
			// cases.
			mHandler.post(mDismissDialogRunnable);
		}
	};

	private Runnable mDismissDialogRunnable = new Runnable() {

		@Override
		public void run() {
			dismissProgressDialog();
			Toast.makeText(getApplicationContext(),
					R.string.cleaning_cache_success, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * The framework keeps a created dialog per id and reuses it, so DIALOG_CONFIRM_UPDATE shows the
	 * sVersionInfo that was current when it was first created.
	 */
	@Deprecated
	@Override
	protected Dialog onCreateDialog(final int dialogID) {
		Dialog dialog = null;
		switch (dialogID) {
		case DIALOG_NO_NEED_UPDATE:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.no_need_update);
				builder.setNeutralButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
					
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				dialog = builder.create();
			}
			break;
		case DIALOG_CONFIRM_UPDATE:
			{
				// Returning null here means showDialog(DIALOG_CONFIRM_UPDATE) displays nothing.
				if (null == Setting.sVersionInfo) {
					dialog = null;
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(Setting.sVersionInfo.mVersion);
					builder.setMessage(Setting.sVersionInfo.mInformation);
					builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UpdateUtils.installUpdate(AboutActivity.this);
						}
					});
					builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// On a forced update, Cancel exits the app through App.exit, so
							// declining does not leave the user on the old version.
							if (Setting.sVersionInfo.isForceUpdate()) {
								App.exit(AboutActivity.this);
							}
						}
					});
					dialog = builder.create();
				}
			}
			break;
		default:
			// Ids not handled here go to the superclass.
			dialog = super.onCreateDialog(dialogID);
			break;
		}

		return dialog;
	}

	@Override
	protected Dialog onCreateProgressDialog(int dialogId) {
		Dialog dialog = null;
		switch (dialogId) {
		case PROGRESS_DIALOG_CHECK_NEW_VERSION:
			dialog = getProgressDialog(R.string.update_info, true);
			break;
		case PROGRESS_DIALOG_CLEAN_CAHCE:
			dialog = getProgressDialog(R.string.cleaning_cache, true);
			break;
		default:
			dialog = super.onCreateProgressDialog(dialogId);
			break;
		}

		return dialog;
	}
	
}
