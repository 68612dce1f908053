package com.sysato.videoeditor.global;

/**
 * Ids of the dialogs shown in the app; each id within a group must stay unique.
 */
public interface DialogID {
	// Exit dialog.
	static final int DIALOG_EXIT = 0;

	// No need update version;
	static final int DIALOG_NO_NEED_UPDATE = 2;
	
	// Confirm update version;
	static final int DIALOG_CONFIRM_UPDATE = 3;

	// param url error.
	static final int DIALOG_URL_ERROR = 4;

	// Notify User Network setting.
	static final int DIALOG_NOTIFY_NETWORK = 6;
	
	//Clear this phone's history.
	static final int DIALOG_CLEAR_HISTORY = 11;
	
	//Clear all favorite data.
	static final int DIALOG_CLEAR_FAVORITE = 12;
	
	//Clear all download data.
	static final int DIALOG_CLEAR_DOWNLOAD=13;	
		
	//Clear one download data.
	static final int DIALOG_CLEAR_ONE_DOWNLOAD=14;	
	
	//Clear all message record.
	static final int DIALOG_CLEAR_MESSAGE=15;
	
	static final int DIALOG_IMAGE_PHOTO = 19;
	
	static final int DIALOG_LOGOUT_CONFIRM = 20;
	
	static final int DIALOG_CLEAN_FEEDBACK = 28;
	
	//No Scanner Result
	static final int DIALOG_SCANNER_RESULT_NULL = 29;
	
	//Scanner URL Will be deal
	static final int DIALOG_SCANNER_RESULT = 30;
	
	//Scanner Cancel
	static final int DIALOG_SCANNER_ERROR = 31;
	
	static final int DIALOG_SHARE = 32;
	
	static final int DIALOG_FACEBOOK_LOGIN = 33;

	// --------中转站---------

	static final int PROGRESS_DIALOG_NONE = -1;
	// Progress dialog for checking new version.
	static final int PROGRESS_DIALOG_CHECK_NEW_VERSION = 3;
	// Progress dialog for login.
	static final int PROGRESS_DIALOG_LOGIN = 4;

	// Progress dialog for register.
	static final int PROGRESS_DIALOG_REGISTER = 5;
	
	//Progress dialog for upload
	static final int PROGRESS_DIALOG_UPLOADING = 6;
	
	//Progress dialog for share weibo;
	static final int PROGRESS_DIALOG_SHARE_TO_WEIBO = 2;
	
	static final int PROGRESS_DIALOG_SHAREING=7;
	
	static final int PROGRESS_DIALOG_LIKE=8;
	
	// Progress dialog for clean cache.
	static final int PROGRESS_DIALOG_CLEAN_CAHCE = 9;
	
	//Progress dialog for getting data.
	static final int PROGRESS_DIALOG_GETTING_DATA=1;
	
	//Progress dialog for encoding
	static final int PROGRESS_DIALOG_ENCODING = 0;


}
