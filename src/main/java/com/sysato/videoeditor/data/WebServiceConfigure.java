package com.sysato.videoeditor.data;

/** The ids that tell web replies apart in a shared listener. */
public class WebServiceConfigure {
    public static final int GET_VERDION_INFO_ID = 1;
    public static final int GET_THEME_NUMBER_ID = 2;
    public static final int GET_FILE_UPLOAD_KEY_ID = 3;
    public static final int GET_FILE_STATE_ID = 4;
    public static final int USER_LOGIN_ID = 5;
    public static final int USER_SHARE_VIDEO_ID = 6;
    public static final int LIKE_ID = 7;
    public static final int GET_VIDEO_DETAIL_ID = 8;
    public static final int NEW_VIDEO_ID = 9;
    public static final int RECORD_SHARE_TRACK_KEY = 10;
    public static final int UPLOAD_VIDEO_LIST_ID = 11;
    public static final int DELETE_VIDEO = 12;
    public static final int GET_SQUARE_VIDEO_ID = 13;
}
