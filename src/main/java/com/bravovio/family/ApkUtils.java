/*
 * Downloads a package file from a URL, shows its progress in a notification and opens the system
 * package installer on the result. If an MD5 is given, the file is checked against it. installApp
 * wraps the work in an InstallUpdateTask and hands it to TaskUtils. work() posts a 0%
 * notification, streams the response into a file under external storage or the app's files
 * directory, and refreshes the progress at most once per second. It then either launches the
 * installer and cancels the notification, or swaps in a failure notice that opens the URL when
 * tapped. Notification ids come from the shared static counter, so downloads started in turn do
 * not overwrite each other's entries.
 */
package com.bravovio.family;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.sysato.Configure;
import com.sysato.task.AbstractTask;
import com.sysato.task.TaskUtils;
import com.sysato.util.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ApkUtils {
	/**
	 * Next notification id to hand out; showNotification takes the current value and then
	 * increments it, so ids run 1500, 1501, and so on.
	 */
	private static int sNotificationId = 1500;
	
	/**
	 * md5 may be null, in which case the file is installed without any checksum check.
	 */
	public static void installApp(Context context, String appurl, String md5, String title) {
		InstallUpdateTask updatetask = new InstallUpdateTask(context, appurl, md5, title);
		TaskUtils.executeTask(updatetask);
	}
	
	/**
	 * Returns the new id so that the progress, failure and cancel calls all address this same
	 * notification entry.
	 */
	private static int showNotification(Context context, String title, long when) {
	    NotificationManager nm = (NotificationManager) context
	            .getSystemService(Context.NOTIFICATION_SERVICE);
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
	            .setSmallIcon(R.drawable.qx_family_notify_logo).setContentTitle(title)
	            .setContentText(String.format("%d%%", 0)).setProgress(100, 0, false).setWhen(when);
	    int id = sNotificationId++;
	    nm.notify(id, builder.build());
	    return id;
	}

	/**
	 * Reposts under the same id, which replaces the entry; progress is a percent from 0 to 100 and
	 * is also shown as text such as "42%".
	 */
	private static void updateNotification(Context context, int id, int progress, long when) {
	    NotificationManager nm = (NotificationManager) context
	            .getSystemService(Context.NOTIFICATION_SERVICE);
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
	            .setSmallIcon(R.drawable.qx_family_notify_logo)
	            .setContentText(String.format("%d%%", progress)).setProgress(100, progress, false)
	            .setWhen(when);
	    nm.notify(id, builder.build());
	}

	/**
	 * Replaces the progress entry with failure text; tapping it fires ACTION_VIEW on the download
	 * URL, and auto-cancel removes the entry after that tap.
	 */
	private static void updateNotificationFailed(Context context, int id, String appurl, long when) {
	    NotificationManager nm = (NotificationManager) context
	            .getSystemService(Context.NOTIFICATION_SERVICE);
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
	            .setSmallIcon(R.drawable.qx_family_notify_logo)
	            .setContentText(context.getString(R.string.qx_family_download_failed)).setAutoCancel(true).setWhen(when);
	    Intent resultIntent = new Intent(Intent.ACTION_VIEW);
	    resultIntent.setData(Uri.parse(appurl));
	    PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    builder.setContentIntent(resultPendingIntent);
	    nm.notify(id, builder.build());
	}

	private static void cancelNotification(Context context, int id) {
	    NotificationManager nm = (NotificationManager) context
	            .getSystemService(Context.NOTIFICATION_SERVICE);
	    nm.cancel(id);
	}

	private static class InstallUpdateTask extends AbstractTask {
	    private String mAppUrl;
	    private String mMd5;
	    private int mNotificationId;
	    private String mTitle;

	    public InstallUpdateTask(Context context, String appurl, String md5, String title) {
	        super(context);
	        mAppUrl = appurl;
	        mMd5 = md5;
	        // Stays -1 until work() posts the first notification.
	        mNotificationId = -1;
	        mTitle = title;
	    }

	    @Override
	    public void work() {
	        // A null URL ends the task before any notification is posted.
	        if (mAppUrl == null) {
	            return;
	        }

	        String root;
	        if (Configure.hasExternalStorage) {
	            root = Configure.sExternalStoragePath;
	        } else {
	            // A separator is appended because the file name is later concatenated straight
	            // onto root.
	            root = mContext.getFilesDir().getAbsolutePath() + File.separator;
	        }
	        long when = System.currentTimeMillis();
	        // Posted before connecting so the catch block has an id to turn into a failure notice.
	        mNotificationId = showNotification(mContext, mTitle, when);
	        try {
	            URL url = new URL(mAppUrl);
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            conn.setDoInput(true);
	            conn.connect();
	            // Is -1 when the server sends no length; the total > 0 check then skips every
	            // progress update.
	            int total = conn.getContentLength();
	            InputStream is = conn.getInputStream();
	            FileOutputStream fos;
	            File f = new File(root);
	            // mkdir creates only the last directory level; if that fails, nothing more runs
	            // and the 0% notification stays.
	            if (f.exists() || f.mkdir()) {
	                // file name is the last path segment, without the query string
	                int pos = mAppUrl.lastIndexOf("?");
	                // A '?' at index 0, or no '?' at all, makes the whole URL count as the path.
	                if (pos <= 0) {
	                    pos = mAppUrl.length();
	                }
	                String filename = mAppUrl.substring(mAppUrl.lastIndexOf('/', pos - 1) + 1, pos);
	                String filepath = root + filename;
	                f = new File(filepath);
	                // The download is skipped only when the file exists and its MD5 matches,
	                // ignoring case; with no MD5 given, it is always fetched again.
	                if (!f.exists() || mMd5 == null || !mMd5.equalsIgnoreCase(MD5Utils.md5sum(f))) {
	                    if (f.exists()) {
	                        f.delete();
	                    }

	                    fos = new FileOutputStream(filepath);
	                    byte data[] = new byte[8192];
	                    int rc = 0;
	                    int current = 0;
	                    // The whole-second clock is cast to int; progress is only reposted when
	                    // this counter moves past the last value.
	                    int sec = (int) (System.currentTimeMillis() / 1000);
	                    do {
	                        rc = is.read(data);
	                        if (rc > 0) {
	                            current += rc;
	                            if (total > 0) {
	                                // refresh the progress at most once per second
	                                int now = (int) (System.currentTimeMillis() / 1000);
	                                if (now > sec) {
	                                    sec = now;
	                                    // Multiplying by 100L keeps a large byte count from
	                                    // overflowing int; for example, 30,000,000 of 60,000,000
	                                    // bytes gives 50.
	                                    updateNotification(mContext, mNotificationId,
	                                            (int) ((current * 100L) / total), when);
	                                }

	                            }
	                            fos.write(data, 0, rc);
	                        }
	                    } while (rc != -1);

	                    fos.close();
	                    is.close();
	                }

	                // The file is hashed again whether it was just fetched or reused; on a
	                // mismatch the installer is not opened.
	                if (mMd5 != null && !mMd5.equalsIgnoreCase(MD5Utils.md5sum(f))) {
	                    updateNotificationFailed(mContext, mNotificationId, mAppUrl, when);
	                } else {
	                    Uri uri = Uri.fromFile(f);
	                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
	                    it.setDataAndType(uri, "application/vnd.android.package-archive");
	                    it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	                    // NEW_TASK is needed because mContext need not be an Activity.
	                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    it.setClassName("com.android.packageinstaller",
	                            "com.android.packageinstaller.PackageInstallerActivity");
	                    mContext.startActivity(it);
	                    // The progress entry is removed once the installer has been launched.
	                    cancelNotification(mContext, mNotificationId);
	                }
	            }
	        } catch (IOException e) {
	            // An error while connecting, reading or writing leaves a tappable failure notice
	            // in place of the progress.
	            updateNotificationFailed(mContext, mNotificationId, mAppUrl, when);
	        }
	    }
	}
}
