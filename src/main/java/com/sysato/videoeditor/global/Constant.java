/*
 * Holds app-wide compile-time values: the package name, flags, a result code, and the keys used
 * for bundle and intent extras.
 */
package com.sysato.videoeditor.global;

public final class Constant {

	/**
	 * Setting.getVersion looks up the version name with this package name.
	 */
	public static final String PACKAGE_NAME = "com.sysato.videoeditor";

	public static final boolean DEBUG = false;

	public static final int VERSION_CODE = 1;

	public static final int EXIT_CODE = 0;

	/**
	 * A result code, kept well above small codes so it does not clash with them.
	 */
	public static final int RESULT_SHARE_FINISH = 100001;

	public static final String BUNDLE_OBJECT = "BUNDLE_OBJECT";

	public static final String BUNDLE_URL = "BUNDLE_URL";

	public static final String BUNDLE_PRECENT = "BUNDLE_PRECENT";

	public static final String BUNDLE_SUCCESS = "BUNDLE_SUCCESS";

	public static final String VIDEO_SPEED = "video_speed";

	public static final String VIDEO_THEME_NAME = "video_theme_name";

	public static final String FILE_NAME = "fileName";

	public static final String FILE_PATH = "filePath";

	public static final String VIDEO_DATA = "video_data";

}
