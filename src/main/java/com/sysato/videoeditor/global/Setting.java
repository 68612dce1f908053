/*
 * Keeps app-wide state in static fields that initSettings fills at startup. It reads storage
 * state, the app version and first-run flags from preferences, registers default query parameters
 * with HttpConnectUtils, and loads the saved Facebook id. Other methods read and write flags
 * through PreferenceUtils. The setters for the first-run and init flags also update the matching
 * static fields, so the fields and the stored values stay the same. Path helpers build directories
 * under internal data or external storage.
 */
package com.sysato.videoeditor.global;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sysato.util.PreferenceUtils;
import com.sysato.videoeditor.model.VersionInfoModel;
import com.sysato.web.HttpConnectUtils;

import java.io.File;
import java.util.Locale;

/**
 * 程序框架的设置类 里面包含系统，外部存储以及一些信息，用于获取。初始化
 * 
 */
public class Setting {
	/**
	 * Nothing in this class sets these network flags.
	 */
	public static boolean is3GConnected;
	public static boolean isWifiConnected;
	public static boolean isNetConnected;
	public static String sCachePath;
	public static String sExternalStoragePath;
	public static String version;
	public static String sFacebookId;
	// 记录是否是首次启动。
	public static boolean isFirstRun = false;
	// 记录是否是新版本。
	public static boolean isNewVersion = false;
	// 记录是否有新的版本。
	public static boolean hasNewVersion = false;
	// 记录是否是第一次启动app
	public static boolean hasInit = false;
	// 是否提醒过用户网络设置
	public static boolean isNotifyNetworkOnce = false;
	// 判断上次SD是否有
	public static boolean hasExternalStorage;
	
	public static VersionInfoModel sVersionInfo;

	/**
	 * The static fields hold defaults until this runs, so call it before reading them.
	 */
	public static void initSettings(Context context) {
		sCachePath = getCachePath();
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			hasExternalStorage = true;
			// The app folder is created only when storage is mounted. Otherwise
			// sExternalStoragePath keeps its earlier value.
			sExternalStoragePath = getAppPath();
		} else {
			hasExternalStorage = false;
		}
		version = getVersion(context);

		String lastVersion = getLastSeenChangelogVersion(context);
		// On the first launch the stored value is null, so this is true. If "1.0" is stored and
		// the app is now "1.1", it is also true and "1.1" is saved. On the next launch with "1.1"
		// it is false.
		isNewVersion = !version.equals(lastVersion);
		if (isNewVersion) {
			storeLastSeenChangelogVersion(context, version);
		}

		// Both preference reads default to true when nothing has been stored yet.
		isFirstRun = isFirstRun(context);
		hasInit = hasInit(context);

		// Every later request made through HttpConnectUtils carries the device locale (for example
		// "en_US") and the language ("en").
		HttpConnectUtils.addDefaultQuery("locale", Locale.getDefault().toString());
		HttpConnectUtils.addDefaultQuery("language", Locale.getDefault().getLanguage());
		String packageName = context.getPackageName();
		try {
			// If the package lookup fails, the exception is swallowed and only the version
			// parameter is left out.
			HttpConnectUtils.addDefaultQuery("version", String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode));
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Gets the id that AccountKeeper saved at login, or "" if no one is logged in.
		sFacebookId = AccountKeeper.readUserId(context);
	}

	private static String getSimOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			String id = tm.getSimOperator();
			if (id != null) {
				return id;
			}
		}
		// Reached when there is no telephony service or no operator string.
		return null;
	}

	private static String getOs() {
		return "Android" + Build.VERSION.RELEASE;
	}

	@SuppressWarnings("deprecation")
	private static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Gives "width,height" in pixels, for example "1080,1920".
		return dm.widthPixels + "," + dm.heightPixels;
	}

	private static String getVersion(Context context) {
		String version = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(Constant.PACKAGE_NAME, 0);

			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Returns "" if the package is not found.
		return version;
	}

	public static boolean isFirstRun(Context context) {
		return PreferenceUtils.getBooleanPref(context, "first_run", true);
	}

	public static void setFirstRun(Context context, boolean isFirstRun) {
		Setting.isFirstRun = isFirstRun;
		PreferenceUtils.setBooleanPref(context, "first_run", isFirstRun);
	}
	public static boolean isNeedShowShootPrompt(Context context) {
		return PreferenceUtils.getBooleanPref(context, "is_need_show", true);
	}
	public static void setIsNeedShowShootPrompt(Context context, boolean isNeedShow) {
		
		PreferenceUtils.setBooleanPref(context, "is_need_show", isNeedShow);
	}
	
	public static boolean hasInit(Context context) {
		// Defaults to true, the same as isFirstRun, until setHasInit stores a value.
		return PreferenceUtils.getBooleanPref(context, "has_init", true);
	}

	public static void setHasInit(Context context, boolean hasInit) {
		Setting.hasInit = hasInit;
		PreferenceUtils.setBooleanPref(context, "has_init", hasInit);
	}

	private static String getLastSeenChangelogVersion(Context context) {
		return PreferenceUtils.getStringPref(context, "last_version", null);
	}

	private static void storeLastSeenChangelogVersion(Context context, String version) {
		PreferenceUtils.setStringPref(context, "last_version", version);
	}
	// ----------------------------------------------------------------------
	/**
	 * 设置 主题编号
	 * @param context
	 * @param themeNumber
	 */
	public static void setThemeNumber(Context context,int themeNumber){
		PreferenceUtils.setIntPref(context, "theme_number", themeNumber);
	}
	/**
	 * 得到主题编号
	 * @return
	 */
	public static int getThemeNumber(){
		//默认为5
		return PreferenceUtils.getIntPref("theme_number", 5);
	}
	/**
	 * 设置 显示 家庭
	 * @param context
	 * @param has_family
	 */
	public static void setHasFamily(Context context,String has_family){
		// Boolean.valueOf stores true only for "true" in any letter case. "yes", "1" and null all
		// store false.
		PreferenceUtils.setBooleanPref(context, "has_family", Boolean.valueOf(has_family));
	}
	/**
	 * 得到 是否显示家庭
	 * @return
	 */
	public static boolean getHasFamily(){
		return PreferenceUtils.getBooleanPref("has_family", false);
	}
	
	/**
	 * Builds the path under the system data directory and does not create the folder.
	 */
	public static String getCachePath() {
		StringBuilder path = new StringBuilder();
		path.append(Environment.getDataDirectory().getPath());
		path.append("/sysato/");
		return path.toString();
	}

	/**
	 * Creates the folder on first use, so callers can write into the returned path directly.
	 */
	public static String getAppPath() {
		StringBuilder path = new StringBuilder();
		path.append(Environment.getExternalStorageDirectory().getPath());
		path.append("/sysato/videoeditor/");

		if (!TextUtils.isEmpty(path.toString())) {
			File f = new File(path.toString());
			if (!f.exists())
				f.mkdirs();
		}
		return path.toString();
	}

	/**
	 * A cache subfolder of the app path, created on demand in the same way.
	 */
	public static String getDownloadPath() {
		StringBuilder path = new StringBuilder();
		path.append(Environment.getExternalStorageDirectory().getPath());
		path.append("/sysato/videoeditor/cache/");

		if (!TextUtils.isEmpty(path.toString())) {
			File f = new File(path.toString());
			if (!f.exists())
				f.mkdirs();
		}

		return path.toString();
	}
}
