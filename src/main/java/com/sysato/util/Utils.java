/*
 * Gathers device, app and network descriptors as strings (id, site, telephony values, OS, screen
 * size, version, locale, network kind, removable card path) and answers connectivity questions.
 * Each method works alone on Android system services, except getUid, which reads the PropertyUtils
 * file first and PreferenceUtils second and writes the id back. Most methods return an empty
 * string, false or a default when the context is null.
 */
package com.sysato.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.UUID;

public class Utils {
	/**
	 * Key for the device id in both the properties file and the preferences.
	 */
	private static final String PROPERTY_ID = "uid";

    /**
     * @param context
     * @return <code>true</code>,if the connectivity manager is connected.
     */
    public static boolean checkIfNetConnected(final Context context) {
        if (context == null) {
            return false;
        }

        try {
            final ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any network reported CONNECTED is enough; errors such as a SecurityException from a
            // missing network-state permission give false.
            final NetworkInfo[] networkinfo = cm.getAllNetworkInfo();
            if (networkinfo != null) {
                for (NetworkInfo info : networkinfo) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (final Exception e) {
        }
        return false;
    }
    
    /**
     * @param context
     * @return <code>true</code>,if the wifi is connected.
     */
    public static boolean checkIfWifiConnected(final Context context) {
        if (context == null) {
            return false;
        }

        try {
            final ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the Wi-Fi network counts here; a missing entry, as on devices without Wi-Fi,
            // gives false.
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
            else {
                return false;
            }
        } catch (final Exception e) {
            return false;
        }
    }
    
    /**
     * Returns the id from the properties file when it holds a value other than NULL; otherwise
     * from preferences, or a new random UUID stored in preferences. In these fallback cases the id
     * is offered to the properties file, which keeps it only when the earlier getProperty call
     * found and loaded that file.
     */
    public static String getUid(Context context) {
    	String uid = PropertyUtils.getProperty(PROPERTY_ID);
    	// The literal NULL is treated like a missing id.
    	if (uid == null || "NULL".equals(uid)) {
    		uid = PreferenceUtils.getStringPref(context, PROPERTY_ID, null);
    		if (uid == null) {
    			UUID uuid = UUID.randomUUID();
        		if (uuid != null) {
        			uid = uuid.toString();
        		} else {
        			return "NULL";
        		}
        		PreferenceUtils.setStringPref(context, PROPERTY_ID, uid);
    		}
    		
    		PropertyUtils.saveProperties(PROPERTY_ID, uid);
    	}
    	
    	return uid;
    }
    
    public static String getSite(Context context) {
        if (context == null) {
            // Default site when there is no context, no manifest meta-data, no com.sysato.site
            // entry, or a failed lookup.
            return "1kxun";
        }
    	try {
            ApplicationInfo appInfo = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all, hence the guard.
            String site = appInfo.metaData == null ? null : appInfo.metaData.getString("com.sysato.site");
            if (site != null) {
            	return site;
            }
            return "1kxun";
    	} catch(PackageManager.NameNotFoundException ignore) {
    	}
    	return "1kxun";
    }
    
    public static String getImei(final Context context) {
        if(context == null) {
            // Empty string, not null, whenever the device id is unavailable.
            return "";
        }
        final TelephonyManager tManager = (TelephonyManager)context.getSystemService(
                Context.TELEPHONY_SERVICE);
        if(tManager != null) {
            final String imei = tManager.getDeviceId();
            if(imei != null) {
                return imei;
            }
        }
        return "";
    }
    
    public static String getImsi(final Context context) {
        if(context == null) {
            return "";
        }
        final TelephonyManager tManager = (TelephonyManager)context.getSystemService(
                Context.TELEPHONY_SERVICE);
        if(tManager != null) {
            final String imsi = tManager.getSubscriberId();
            if(imsi != null) {
                return imsi;
            }
        }
        return "";
    }
    
    public static String getSimOperator(final Context context) {
        if (context == null) {
            return "";
        }
        final TelephonyManager tManager = (TelephonyManager)context.getSystemService(
                Context.TELEPHONY_SERVICE);
        if (tManager != null) {
        	final String operator = tManager.getSimOperator();
        	if (operator != null) {
        		return operator;
        	}
        }
        // Unlike getImei and getImsi, a present context with no operator value yields null rather
        // than an empty string, so callers must handle both.
        return null;
    }
    
    public static String getOs() {
        // No separator is added: release 9 gives Android9.
        return "Android" + Build.VERSION.RELEASE;
    }
    
    public static String getResolution(final Context context) {
        if (context == null) {
            return "";
        }
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width first, e.g. 1080,1920 for a portrait phone screen.
        return dm.widthPixels+","+dm.heightPixels;
    }
    
    public static String getPackageName(final Context context) {
        // Unlike its neighbours this has no null check, so a null context throws
        // NullPointerException.
        return context.getPackageName();
    }
    
    public static String getVersion(final Context context) {
        if (context == null) {
            return "";
        }
        String version = "";
        try {
            final PackageManager pm = context.getPackageManager();
            // The result is versionName as the manifest declares it, which may itself be null; a
            // failed lookup leaves the empty string.
            final PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            version = pi.versionName;
        } catch (final PackageManager.NameNotFoundException e1) {
        }
        return version;
    }

    public static String getLocale() {
        // Language and country joined by an underscore, e.g. en_US; a locale without a country
        // gives en_.
        return Locale.getDefault().getLanguage() 
                + "_" + Locale.getDefault().getCountry();
    }
    
    public static String getNetwork(final Context context) {
        if (context == null) {
            return "";
        }
        final ConnectivityManager manager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netWorkInfo = manager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Wi-Fi wins over mobile when both report connected.
        if (netWorkInfo != null
                && NetworkInfo.State.CONNECTED == netWorkInfo.getState()) {
            return "wifi";
        }

        netWorkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (netWorkInfo != null
                && NetworkInfo.State.CONNECTED == netWorkInfo.getState()) {
            final TelephonyManager tm = (TelephonyManager)context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // Mobile subtypes map to short lowercase names (evdo_A keeps its capital); any type
            // not listed gives other.
            switch (tm.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return "unknow";
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "gprs";
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "edge";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "umts";
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return "cdma";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return "evdo_0";
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return "evdo_A";
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "1xrtt";
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return "hsdpa";
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return "hsupa";
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return "hspa";
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "iden";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "lte";
                default:
                    return "other";
            }
        }

        // Empty string when neither Wi-Fi nor mobile is connected.
        return "";
    }
    
    // Looks for a writable removable card in the output of "mount"
    public static String getExtSdPath() {
        // sdcard_mount_point remembers a matching but unwritable mount point, so a later line that
        // remounts it elsewhere can supply the usable path.
        String sdcard_path = null;
        String sdcard_mount_point = null;
        String line;
        Runtime runtime = Runtime.getRuntime();
        File directory = Environment.getExternalStorageDirectory();
        String sd_default = directory.getAbsolutePath();
        // The trailing slash is removed so the default path compares equal to mount points, which
        // are listed without one.
        if (sd_default.endsWith("/")) {
        	sd_default = sd_default.substring(0, sd_default.length() - 1);
        }

 
        try {
            // The parsing treats each output line as device, mount point, type and options
            // separated by spaces, so parts[0] is the device and parts[1] the mount point.
            Process process = runtime.exec("mount");
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
 
            while (null != (line = br.readLine())) {
                if (line.contains("secure")) continue;
                if (line.contains("asec")) continue;
 
                // Resolves a remembered point: a line whose device field equals it yields that
                // line's mount point. Example: /dev/block/x /mnt/media_rw/sd1 vfat ... is
                // unwritable, so /mnt/media_rw/sd1 is remembered; the later line /mnt/media_rw/sd1
                // /storage/sd1 fuse ... then sets the result to /storage/sd1.
                if (sdcard_mount_point != null && line.contains(sdcard_mount_point)) {
                    String[] parts = line.split(" ");
                    if (parts.length > 1 && sdcard_mount_point.equals(parts[0].trim())) {
                    	sdcard_path = parts[1];
                    }
                }
 
                // The substring test also matches vfat and exfat; emulated storage and the default
                // external directory are excluded, and later matches overwrite earlier ones, so
                // the last qualifying line wins.
                if (line.contains("fat") && (line.contains("/mnt/") || line.contains("/storage/"))) {
                    if (line.contains("emulated")) continue;
                    String[] parts = line.split(" ");
                    if (parts.length > 1 && !sd_default.trim().equals(parts[1].trim())) {
                        File tmp = new File(parts[1]);
                        if (tmp.canWrite()) {
                            sdcard_path = parts[1];
                        } else {
                            sdcard_mount_point = parts[1];
                        }
                    }
                } else {
                    // FUSE mounts get the same treatment as FAT ones.
                    if (line.contains("fuse") && (line.contains("/mnt/") || line.contains("/storage/"))) {
                        if (line.contains("emulated")) continue;
                        String[] parts = line.split(" ");
                        if (parts.length > 1 && !sd_default.trim().equals(parts[1].trim())) {
                            File tmp = new File(parts[1]);
                            if (tmp.canWrite()) {
                                sdcard_path = parts[1];
                            } else {
                                sdcard_mount_point = parts[1];
                            }
                        }
                    }
                }
            }
            br.close();
            process.destroy();
        } catch (Exception e) {
            // A failure while running or reading mount returns whatever was found so far, possibly
            // null.
            return sdcard_path;
        }
 
        return sdcard_path;
    }
}
