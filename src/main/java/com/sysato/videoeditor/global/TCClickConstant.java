/*
 * Event names logged when the user logs in, starts or finishes shooting, generates a video or
 * shares. The fields are not final, so any code can reassign them at runtime.
 */
package com.sysato.videoeditor.global;

public class TCClickConstant {
	public static String LOGIN_CLICK = "login_click";
	public static String ENTER_SHOOT_CLICK = "enter_shoot_click";
	public static String SHOOT_COMPLETE_CLICK = "shoot_complete_click";
	public static String GEN_VIDEO_CLICK = "gen_video_click";
	public static String GEN_VIDEO_FINISH = "gen_video_finish";
	public static String SHARE_FACEBOOK_CLICK = "share_facebook_click";
	public static String SHARE_NO_FACEBOOK_CLICK = "share_no_facebook_click";
	public static String SHARE_FINISH = "share_finish";
	public static String SHARE_FACEBOOK_FINISH = "share_facebook_finish";
}
