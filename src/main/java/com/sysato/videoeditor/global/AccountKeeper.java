/*
 * Keeps the signed-in Facebook user's name and id in one private preferences file, and builds
 * their profile picture URL. keepUserInfo writes both keys, the read methods return them, and
 * clear removes every key in the file.
 */
package com.sysato.videoeditor.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.sromku.simple.fb.entities.Profile;

public class AccountKeeper {

	private static final String PREFERENCES_NAME = "com_sysato_account_sdk_android";
	private static final String PROFILEPIC_URL_FORMAT = "https://graph.facebook.com/%s/picture";

	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	public static void keepUserInfo(Context context, Profile user) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();

		// Both values go in one commit, so the name and the id are written together.
		editor.putString("username", user.getName());
		editor.putString("uid", user.getId());
		editor.commit();
	}

	/**
	 * Returns "" until keepUserInfo has run, or after clear.
	 */
	public static String readUserId(Context context){
		return context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND)
				.getString("uid", "");
	}

	public static String readUserName(Context context){
		return context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND)
				.getString("username", "");
	}

	/**
	 * Puts uid into the %s slot of the format. For example, uid "42" gives the picture address for
	 * user 42.
	 */
	public static final String getUserHeaderUrl(String uid){
		return String.format(PROFILEPIC_URL_FORMAT, uid);
	}

}
