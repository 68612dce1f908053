/*
 * Checks a remote version record against the installed package, then downloads and launches an
 * installer for a newer build. checkUpdate asks ConfigWebService for the record. One of the two
 * listeners compares it with the installed versionCode or versionName through checkVersion and
 * writes the outcome to the shared Setting.hasNewVersion and Setting.sVersionInfo. installUpdate
 * later reads Setting.sVersionInfo, so it does nothing until a check has stored a record.
 * Downloads run as InstallUpdateTask through TaskUtils under one tag, and the update path opens
 * the archive only if it has the same package name and signatures as the running app.
 */
package com.sysato.videoeditor.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sysato.Configure;
import com.sysato.task.AbstractTask;
import com.sysato.task.TaskUtils;
import com.sysato.videoeditor.R;
import com.sysato.videoeditor.global.Setting;
import com.sysato.videoeditor.model.VersionInfoModel;
import com.sysato.videoeditor.webservice.ConfigWebService;
import com.sysato.web.WebListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateUtils {
	
	private static final String TAG = UpdateUtils.class.getName();
	private static final boolean DEBUG = false;
	
	private static final String DOWNLOAD_URL = "http://%s/%s";
	
	/**
	 * Tag under which both install paths hand their task to TaskUtils.executeTask.
	 */
	private static final String TASK_TAG = "other";
	
	public static int getInt(String intString) {
		return getInt(intString, 0);
	}
	
	/**
	 * Integer.parseInt does not trim and throws NumberFormatException for null as well, so null, "
	 * 7", "3a" and "" all yield defaultV.
	 */
	public static int getInt(String intString, int defaultV) {
		try {
			return Integer.parseInt(intString);
		} catch(NumberFormatException e) {
		}
		return defaultV;
	}
	
	/**
	 * Returns true only when version1 is strictly newer than version2, comparing dot-separated
	 * parts as integers from the left; a part that is not a number counts as 0. Example: "1.2.10"
	 * against "1.2.9" is decided at the third part, 10 > 9, so the result is true; "1.2" against
	 * "1.2" is false, and a null or empty argument is false.
	 */
	public static boolean compareVersion(String version1, String version2) {
		if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
			return false;
		}

		String[] str1 = version1.split("\\.");
		String[] str2 = version2.split("\\.");

		for (int i = 0; i < str1.length && i < str2.length; i++) {
			int i1 = getInt(str1[i]);
			int i2 = getInt(str2[i]);

			if (i1 == i2) {
				continue;
			} else {
				return i1 > i2;
			}
		}
		// All shared parts are equal, so the version with more parts counts as newer: "1.2.0"
		// beats "1.2" even though the extra part is zero.
		return str1.length > str2.length;
	}
	
	/**
	 * Decides whether the offered build is newer than the installed one. A positive newVersionCode
	 * is compared with the installed versionCode and takes precedence over newVersion. Otherwise
	 * newVersion is compared with the installed versionName part by part, the same way
	 * compareVersion does. A failed lookup of the own package returns false.
	 */
	private static boolean checkVersion(Context context, int newVersionCode, String newVersion) {
		
		// Nothing usable was offered: there is no positive code and no name.
		if (newVersionCode <= 0 && (newVersion == null || newVersion.length() <= 0)) {
			return false;
		}
		
		int currentCode = 0;
		try {
			String packageName = context.getPackageName();
			currentCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		
		// Example: offered code 12 against installed 11 gives true; 11 against 11 gives false.
		if (newVersionCode > 0) {
			return newVersionCode > currentCode;
		} else {
			try {
				String packageName = context.getPackageName();
				String currentVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
	
				// The offered name comes first and the installed name second, so true means the
				// offered name is newer; with installed "2.0", an offered "2.0.1" gives true.
				String[] str1 = newVersion.split("\\.");
				String[] str2 = currentVersion.split("\\.");
	
				for (int i = 0; i < str1.length && i < str2.length; i++) {
					int i1 = getInt(str1[i]);
					int i2 = getInt(str2[i]);
	
					if (i1 == i2) {
						continue;
					} else {
						return i1 > i2;
					}
				}
				return str1.length > str2.length;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
	}

	/**
	 * The result arrives in CheckVersionListener, which updates Setting and sends the new-version
	 * broadcast whenever a record came back.
	 */
	public static void checkUpdate(Context context) {			
		ConfigWebService.getVersionInfo(new CheckVersionListener(context));
	}

	/**
	 * Same request, but the outcome goes to the given listener, and only when a newer build was
	 * found.
	 */
	public static void checkUpdate(Context context, NewVersionListener listener) {			
		ConfigWebService.getVersionInfo(new NewCheckVersionListener(context, listener));
	}
	
	/**
	 * Uses the record stored by the last version check; with none stored, nothing happens.
	 */
	public static void installUpdate(Activity mActivity) {
		if (Setting.sVersionInfo != null) {
			// The record has no download address, so the app's store details page is opened
			// instead; if no activity can handle the market link, the method returns quietly.
			if (TextUtils.isEmpty(Setting.sVersionInfo.mDownloadUrl)) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=" + mActivity.getPackageName()));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mActivity.startActivity(intent);
					return;
				} catch (ActivityNotFoundException noGooglePlayEx) {
					return;
				}
			}
			String title = mActivity.getResources().getString(R.string.app_name);
			String notification = mActivity.getResources().getString(R.string.update_notification);
			String msg = mActivity.getResources().getString(R.string.update_notification_msg);
			// Update downloads pass true here, so the archive is only opened when
			// isSignedLikeInstalledApp accepts it; the notification text comes from app resources.
			InstallUpdateTask task = new InstallUpdateTask(mActivity, Setting.sVersionInfo.mDownloadUrl, title, notification, msg, true);
			TaskUtils.executeTask(TASK_TAG, task);
		}
	}	
	
	/**
	 * True only when the archive at archivePath can be parsed, has at least one signature and
	 * names the same package as this app, and its set of signatures equals the installed app's
	 * set.
	 */
	private static boolean isSignedLikeInstalledApp(Context context, String archivePath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			String packageName = context.getPackageName();
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || !packageName.equals(archive.packageName)) {
				return false;
			}
			// Sets are compared, so signature order does not matter and repeated entries count
			// once.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Downloads and opens the package archive at url without the signature check that
	 * installUpdate requests.
	 */
	public static void installApp(Context context, String url, String title, String notification, String msg) {
			InstallUpdateTask task = new InstallUpdateTask(context, url, title, notification, msg);
			TaskUtils.executeTask(TASK_TAG, task);
	}
	
	/**
	 * Background job that fetches one archive into local storage, shows a notification while it
	 * runs, and hands the file to the system package installer.
	 */
	private static class InstallUpdateTask extends AbstractTask {
		
		private String mAppUrl;
		private int mNotificationId;
		private String mTitle;
		private String mText;
		private String mMessage;
		/**
		 * When true, the downloaded file is opened only if its package name and signatures match
		 * the running app; otherwise it is deleted.
		 */
		private boolean mVerifySignature;
		
		public InstallUpdateTask(Context context, String url, String title, String message, String text) {
			this(context, url, title, message, text, false);
		}
		
		public InstallUpdateTask(Context context, String url, String title, String message, String text, boolean verifySignature) {
			super(context);
			mAppUrl = url;
			// -1 marks that no notification is shown yet; the finally block in work cancels only
			// positive ids.
			mNotificationId = -1;
			mTitle = title;
			mMessage = message;
			mText = text;
			mVerifySignature = verifySignature;
		}
		
	    /**
	     * A null mAppUrl makes this a no-op. The file name is the text after the last slash of the
	     * resolved URL, so files/app.apk is saved as app.apk in the chosen directory, replacing
	     * any earlier file of that name.
	     */
	    @Override
	    public void work() {
	    	if (mAppUrl != null) {
	    		String path;
				// path is joined to the file name with no separator added, so it must end in one;
				// the internal-storage branch appends File.separator for that reason.
				if(Configure.hasExternalStorage) {
					path = Configure.sExternalStoragePath;
				} else {
					path = mContext.getFilesDir().getAbsolutePath() + File.separator;
				}
				mNotificationId = NotificationUtils.showAppNotification(mContext, mTitle, mMessage);
		        try {
		        	
		        	String url = mAppUrl;
		        	// An address without an http or https scheme is treated as a path on a fixed
		        	// host through DOWNLOAD_URL.
		        	if (!url.startsWith("http://") && !url.startsWith("https://")) {
		        		url = String.format(DOWNLOAD_URL, "api.example/api", mAppUrl);
		        	}
		        	
		        	URL fUrl = new URL(url);  
		        	HttpURLConnection conn =(HttpURLConnection) fUrl.openConnection();
		        	conn.setDoInput(true);  
		        	conn.connect();  
		        	InputStream is = conn.getInputStream();  
	
		        	File dir = new File(path);
		        	// mkdir creates only the last directory level, so if the parent is missing,
		        	// nothing is written and no installer is started.
		        	if (dir.exists() || dir.mkdir()) {
						String filePackageName = url.substring(url.lastIndexOf('/') +1);						
						String filePackagePath = path + filePackageName;

						File filePackage = new File(filePackagePath); 
		        		if (filePackage.exists()) {
		        			filePackage.delete();
		        		}
		        		FileOutputStream fos = new FileOutputStream(filePackagePath);
		        		byte[] buffer = new byte[8192];
		        		int read;
		        		// read returns -1 at end of stream, and writing only positive counts skips
		        		// empty reads.
		        		do {
		        			read = is.read(buffer);
		        			if (read > 0) {
		        				fos.write(buffer, 0, read);
		        			}
		        		} while (read != -1);
		        		fos.close();

		        		// The file is fully written and closed before the archive is inspected or
		        		// opened.
		        		if (!mVerifySignature || isSignedLikeInstalledApp(mContext, filePackagePath)) {
		        			Uri uri = Uri.fromFile(filePackage);
		        			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        			intent.setDataAndType(uri, "application/vnd.android.package-archive");
		        			// Read permission on the file uri is granted to the receiving
		        			// activity, and FLAG_ACTIVITY_NEW_TASK lets the launch work from a
		        			// context that is not an activity.
		        			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        			intent.setClassName("com.android.packageinstaller",
		        			  "com.android.packageinstaller.PackageInstallerActivity");
		        			mContext.startActivity(intent);
		        		} else {
		        			filePackage.delete();
		        		}
		        		is.close();	
		        	}
		        }
		        catch(IOException e) {
		        	// download failed, nothing to install
		        }
		        finally {
		        	// This also runs after an IOException, so a failed download does not leave the
		        	// notification behind.
		        	if (mNotificationId > 0) {
		        		NotificationUtils.cancelNotification(mContext, mNotificationId);
		        	}
		        }
			}
	    }
	}
	
	/**
	 * Version-check callback that updates the shared Setting fields and notifies mListener only
	 * when a newer build exists.
	 */
	private static class NewCheckVersionListener implements WebListener {
		
		private Context mContext;
		private NewVersionListener mListener;
		
		public NewCheckVersionListener(Context context, NewVersionListener listener) {
			mContext = context;
			mListener = listener;
		}	


		@Override
		public void onDataLoadFinished(int service, Bundle params, Object result) {
			
			if (result != null) {
				VersionInfoModel v = (VersionInfoModel)result;
				// Setting.hasNewVersion becomes true only when checkVersion accepts the record.
				if (v != null && checkVersion(mContext, Integer.valueOf(v.mVersionCode), v.mVersion)) {
					Setting.hasNewVersion = true;
				} else {
					Setting.hasNewVersion = false;
				}
				
				// The record is stored even when it is not newer, so installUpdate can still read
				// it.
				Setting.sVersionInfo = v;

				if (Setting.hasNewVersion && mListener != null) {
					mListener.existNewVersion();
				}
			} else {
				Setting.hasNewVersion = false;
				Setting.sVersionInfo = null;
			}
			
		}	
	}
	
	/**
	 * Version-check callback that updates Setting and then announces the outcome with an ordered
	 * broadcast rather than a direct listener.
	 */
	private static class CheckVersionListener implements WebListener {
		
		private Context mContext;
		
		public CheckVersionListener(Context context) {
			mContext = context;
		}	

		@Override
		public void onDataLoadFinished(int service, Bundle params, Object result) {
			
			if (result != null) {
				VersionInfoModel v = (VersionInfoModel)result;
				if (v != null && checkVersion(mContext, Integer.valueOf(v.mVersionCode), v.mVersion)) {
					Setting.hasNewVersion = true;
				} else {
					Setting.hasNewVersion = false;
				}
				Setting.sVersionInfo = v;

				// Sent for every non-null record, newer or not; receivers read
				// Setting.hasNewVersion to tell which.
				Intent intent = new Intent("com.sysato.videoeditor.intent.action.new_version");
				mContext.sendOrderedBroadcast(intent, null);
			} else {
				// A null result clears both fields, so a failed check also hides an update found
				// earlier.
				Setting.hasNewVersion = false;
				Setting.sVersionInfo = null;
			}
			
		}	
	}

}
