/*
 * Shared activity base that provides five things: a Handler that forwards messages to an
 * overridable handleMessage, Facebook login and sharing through SimpleFacebook, a single reusable
 * progress dialog tracked by id that survives stop and start, JSON load and save helpers for
 * MediaObject, and initView/initData hooks. Login runs through these steps: checkShowLogin or
 * login shows the login dialog, and its button calls mSimpleFacebook.login. onLogin then fetches
 * the profile, stores it through AccountKeeper and registers it with UserWebService. If the server
 * rejects it, the stored account is cleared and the user is logged out with a message.
 * mSimpleFacebook is set in onCreate and again in onResume, and onActivityResult forwards results
 * to it.
 */
package com.sysato.videoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sysato.videoeditor.dialog.FacebookLoginDialog;
import com.sysato.videoeditor.global.AccountKeeper;
import com.sysato.videoeditor.global.DialogID;
import com.sysato.videoeditor.global.MessageID;
import com.sysato.videoeditor.global.Setting;
import com.sysato.videoeditor.global.TCClickConstant;
import com.sysato.videoeditor.model.WebServiceBaseModel;
import com.sysato.videoeditor.po.ShareContent;
import com.sysato.videoeditor.util.CommonUtil;
import com.sysato.videoeditor.util.ShareVideoListener;
import com.sysato.videoeditor.webservice.UserWebService;
import com.sysato.web.WebListener;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.bravovio.tcclick.TCClick;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.util.FileUtils;
import com.yixia.camera.util.Log;
import com.yixia.camera.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;

public class BaseActivity extends Activity implements DialogID, MessageID {
	/**
	 * Posting a message with this what to mHandler shows the network-error toast. Subclasses that
	 * override handleMessage must call super to keep this behaviour.
	 */
	public static final int HANDLER_NET_WORK_ERROR = 99;

	protected static final String STATUS_SUCCESS = "success";
	protected static final String STATUS_ERROR = "error";

	protected SimpleFacebook mSimpleFacebook;
	
	/**
	 * The handler is created when the activity is constructed, so it is bound to that thread's
	 * looper, and every handleMessage call runs there.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message message) {
			BaseActivity.this.handleMessage(message);

		}
	};

	/**
	 * Only HANDLER_NET_WORK_ERROR is handled; other what values are ignored unless a subclass
	 * handles them.
	 */
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_NET_WORK_ERROR:
			CommonUtil.Toast(R.string.handl_net_work_error);
			break;
		}
	}

	/**
	 * 判断是否登录，如果没有登录，显示登录对话框 
	 */
	protected boolean  checkShowLogin(){
		boolean isLogin = true;
		if (!mSimpleFacebook.isLogin()) {
			// 33: Facebook login dialog
			showDialog(DIALOG_FACEBOOK_LOGIN);
			isLogin = false ;
		} else {
			// When already logged in, refreshes the global id from the stored account, so later
			// calls see the current user.
			Setting.sFacebookId = AccountKeeper.readUserId(getApplicationContext());
			isLogin =  true ;
		}
		return isLogin ;
	}

	/**
	 * Only onLogin does anything. Failure, exception and permission refusal are ignored, and the
	 * login dialog stays open for another try.
	 */
	final OnLoginListener onLoginListener = new OnLoginListener() {

		@Override
		public void onFail(String reason) {
		}

		@Override
		public void onException(Throwable throwable) {
		}

		@Override
		public void onThinking() {
			
		}

		@Override
		public void onLogin() {
			fetchUserInfo();
		}

		@Override
		public void onNotAcceptingPermissions(Permission.Type type) {
		}
	};

	/**
	 * Fetches the profile and stores it. It then confirms the login with the server, which sends
	 * back a WebServiceBaseModel. The profile is saved locally before the server answers, and a
	 * rejection clears it again at the AccountKeeper.clear call.
	 */
	private void fetchUserInfo() {
		SimpleFacebook.getInstance().getProfile(new OnProfileListener() {
			
			@Override
			public void onThinking() {
				showProgressDialog(PROGRESS_DIALOG_GETTING_DATA);
			}
			
			@Override
			public void onException(Throwable throwable) {
				dismissProgressDialog();
			}
			
			@Override
			public void onFail(String reason) {
				dismissProgressDialog();
			}
			
			@Override
			public void onComplete(final Profile response) {
				dismissProgressDialog();

				AccountKeeper.keepUserInfo(getApplicationContext(), response);
				UserWebService.userLogin(response.getId(), AccountKeeper.getUserHeaderUrl(response.getId()), 
						response.getName(), mSimpleFacebook.getSession().getAccessToken(), new WebListener( ) {
					
					@Override
					public void onDataLoadFinished(int requestID, Bundle data, Object receiveData) {
						// A null model means there was no usable response, and it leads to a
						// logout with the generic login_error message.
						final WebServiceBaseModel baseModel = (WebServiceBaseModel) receiveData;
						if (baseModel != null) {
							if (baseModel.isSuccess()) {
								// The login dialog is closed only on success, so a rejected login
								// leaves it in place.
								dismissDialog(DIALOG_FACEBOOK_LOGIN);
								Setting.sFacebookId = response.getId();
			                    Toast.makeText(getApplicationContext(),
											R.string.login_success,
											Toast.LENGTH_SHORT).show();
							} else {
								AccountKeeper.clear(getApplicationContext());
								// The server's message is shown by LogoutListener once the logout
								// completes, not immediately.
								mSimpleFacebook.logout(new LogoutListener(baseModel.message));
							}
						} else {
							mSimpleFacebook.logout(new LogoutListener(getResources().getString(R.string.login_error)));
						}
					}
				});
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSimpleFacebook = SimpleFacebook.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched again on every resume so the instance is tied to the activity now in the
		// foreground.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		TCClick.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCClick.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets a Facebook login started from this activity finish.
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
	}

	private static final String TAG = BaseActivity.class.toString();

	/**
	 * Each overload runs initView and then initData after the content is set, so the hooks can
	 * find views. Calling setContentView twice runs both hooks twice.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initView();
		initData();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initView();
		initData();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initView();
		initData();
	}

	protected void initView() {

	}

	protected void initData() {
	}

	/**
	 * Reads the file, parses it as JSON and then recalculates part timings. Any exception returns
	 * null. For example, an empty file makes Gson return null, and the getCurrentPart call then
	 * throws, which is caught here.
	 */
	protected static MediaObject restoneMediaObject(String objectFileLocalPath) {
		MediaObject mMediaObject;
		try {
			String mBuilder = FileUtils.readFile(new File(objectFileLocalPath));
			Gson gson = new Gson();
			mMediaObject = gson.fromJson(mBuilder.toString(), MediaObject.class);
			mMediaObject.getCurrentPart();
			preparedMediaObject(mMediaObject);
		} catch (Exception e) {
			if (e != null)
				Log.e("VCamera", "readFile", e);
			mMediaObject = null;
		}
		return mMediaObject;
	}

	/**
	 * Lays the parts end to end in list order. For example, durations 100, 250 and 50 give start
	 * times 0, 100 and 350 and end times 100, 350 and 400. A null object or a null part list is
	 * left unchanged.
	 */
	public static void preparedMediaObject(MediaObject mMediaObject) {
		if (mMediaObject != null && mMediaObject.getMedaParts() != null) {
			int duration = 0;
			for (MediaObject.MediaPart part : mMediaObject.getMedaParts()) {
				part.startTime = duration;
				part.endTime = part.startTime + part.duration;
				duration += part.duration;
			}
		}
	}

	/**
	 * Overwrites objectFilePath with the whole object as JSON. It returns false for a null object,
	 * an empty path or any exception during writing.
	 */
	public static boolean saveMediaObject(MediaObject mMediaObject) {
		try {
			if (mMediaObject != null && StringUtils.isNotEmpty(mMediaObject.getObjectFilePath())) {
				FileOutputStream fos = new FileOutputStream(mMediaObject.getObjectFilePath());
				Gson gson = new Gson();
				fos.write(gson.toJson(mMediaObject).getBytes());
				fos.flush();
				fos.close();
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return false;
	}

	@Override
	protected void onStart( ) {
		super.onStart();
		// Re-shows the progress dialog whose id was kept when the activity stopped.
		showLastProgressDialog();
	}

	@Override
	protected void onStop( ) {
		// Passing true closes the window but keeps mProgressDialogId, so onStart can rebuild the
		// dialog.
		dismissProgressDialog(true);
		super.onStop();
	}

	/**
	 * A single dialog instance is shared by all progress ids; it is null when none is shown.
	 */
	private Dialog mProgressDialog;
	private DialogInterface.OnCancelListener mCancelListener;
	/**
	 * Each screen keeps its own; PROGRESS_DIALOG_NONE means no progress dialog is pending.
	 */
	private int mProgressDialogId = PROGRESS_DIALOG_NONE;

	/** ProgressDialog 初始化 **/
	protected Dialog getProgressDialog(int messageResourceID, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		// Reuses the held dialog and only resets its message and cancelability; a new one is made
		// only when none is held. When cancelable is false, the earlier cancel handler and
		// mCancelListener are left as they were.
		if (null == mProgressDialog) {
			mProgressDialog = new ProgressDialog(this);
			((ProgressDialog) mProgressDialog).setMessage(getResources().getString(messageResourceID));
			mProgressDialog.setCancelable(cancelable);
			if (cancelable) {
				mProgressDialog.setOnCancelListener(mOnCancel);
				mCancelListener = cancelListener;
			}
		} else {
			mProgressDialog.setCancelable(cancelable);
			if (cancelable) {
				mProgressDialog.setOnCancelListener(mOnCancel);
				mCancelListener = cancelListener;
			}
			((ProgressDialog) mProgressDialog).setMessage(getResources().getString(messageResourceID));
		}
		return mProgressDialog;
	}

	/**
	 * Cancels from any dialog other than the current one are ignored. Otherwise it clears the
	 * dialog and its id, so onStart will not show it again. It then calls and drops the caller's
	 * listener.
	 */
	private DialogInterface.OnCancelListener mOnCancel = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			if (mProgressDialog == dialog) {
				mProgressDialog = null;
				mProgressDialogId = PROGRESS_DIALOG_NONE;
				if (mCancelListener != null) {
					mCancelListener.onCancel(dialog);
				}
				mCancelListener = null;
			}
		}
	};

	/**
	 * Also resets the id, so the dialog does not come back on the next onStart.
	 */
	protected void dismissProgressDialog() {
		dismissProgressDialog(false);
	}

	// When stopping, the id is kept so the dialog can be shown again in onStart
	private void dismissProgressDialog(boolean isStop) {
		if (null != mProgressDialog) {
			if (!isStop) {
				mProgressDialogId = PROGRESS_DIALOG_NONE;
			}
			// dismiss can throw IllegalArgumentException when the window is no longer attached. In
			// that case mProgressDialog keeps its old value.
			try {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (IllegalArgumentException e) {
				// Do nothing.
			}
		}
	}

	private void showLastProgressDialog( ) {
		if (mProgressDialogId != PROGRESS_DIALOG_NONE) {
			showProgressDialog(mProgressDialogId);
		}
	}

	protected Dialog getProgressDialog(int messageResourceID, boolean cancelable) {
		return getProgressDialog(messageResourceID, cancelable, null);
	}

	/**
	 * The dialog comes from the overridable onCreateProgressDialog. A null result means an unknown
	 * id, and then no id is recorded and nothing is shown.
	 */
	protected void showProgressDialog(int dialogId) {
		Dialog dialog = onCreateProgressDialog(dialogId);
		mProgressDialog = dialog;
		if (null != dialog) {
			mProgressDialogId = dialogId;
			dialog.show();
		}
	}

	/**
	 * The base class knows only PROGRESS_DIALOG_GETTING_DATA, which is not cancelable.
	 * PROGRESS_DIALOG_SHAREING, requested by publishFeed, shows nothing unless a subclass handles
	 * it.
	 */
	protected Dialog onCreateProgressDialog(int dialogId) {
		Dialog dialog = null;
		switch (dialogId) {
		case PROGRESS_DIALOG_GETTING_DATA:
			dialog = getProgressDialog(R.string.loading_data, false);
			break;
		default:
			break;
		}

		return dialog;
	}

	protected void login() {
		showDialog(DIALOG_FACEBOOK_LOGIN);
	}

	/**
	 * With a listener, results are passed to the ShareVideoListener through FacebookShareListener;
	 * without one, the default toasts are shown. Null content does nothing.
	 */
	protected void shareFaceBook(ShareContent content, ShareVideoListener mListener) {
		if (null != content) {
			if (null != mListener) {
				publishFeed(this, content.title, content.caption, content.description, content.url, content.imageUrl, new FacebookShareListener(mListener));
			} else {
				publishFeed(this, content.title, content.caption, content.description, content.url, content.imageUrl, mFacebookShareListener);
			}
		}
	}

	protected void shareFaceBook(ShareContent content) {
		if (null != content) {
			publishFeed(this, content.title, content.caption, content.description, content.url, content.imageUrl, mFacebookShareListener);
		}
	}

	private void publishFeed(final Activity activity, String name, String caption, String description, String link, String picture, final ShareListener shareCallback) {
		// title becomes the feed name, url the link and imageUrl the picture.
		Feed feed = new Feed.Builder().setCaption(caption).setName(name).setDescription(description).setPicture(picture).setLink(link).build();

		SimpleFacebook.getInstance().publish(feed, new OnPublishListener() {

			// Every outcome closes the progress dialog first. getMessage may be null, and both
			// share listeners replace null with an empty string.
			@Override
			public void onException(Throwable throwable) {
				dismissProgressDialog();
				if (null != shareCallback) {
					shareCallback.onShareError(throwable.getMessage());
				}
			}

			@Override
			public void onFail(String reason) {
				dismissProgressDialog();
				if (null != shareCallback) {
					shareCallback.onShareError(reason);
				}
			}

			@Override
			public void onThinking() {
				showProgressDialog(PROGRESS_DIALOG_SHAREING);
			}

			@Override
			public void onComplete(String response) {
				dismissProgressDialog();
				if (null != shareCallback) {
					shareCallback.onShareSuccess();
				}
			}
		});
	}

	@Deprecated
	@Override
	protected Dialog onCreateDialog(int dialogID) {
		Dialog dialog = null;
		switch (dialogID) {
		// The Facebook login dialog used by checkShowLogin and login.
		case DIALOG_FACEBOOK_LOGIN:
			// The framework builds this managed dialog once per id and reuses it. A login click
			// records a TCClick event and then starts login with onLoginListener.
			FacebookLoginDialog loginDialog = new FacebookLoginDialog(this);
			dialog = loginDialog;
			loginDialog.setCancelable(true);
			loginDialog.setOnLoginListener(new FacebookLoginDialog.OnLoginClickListener() {
				
				@Override
				public void onLoginClick() {
					TCClick.event(TCClickConstant.LOGIN_CLICK);
					mSimpleFacebook.login(onLoginListener);
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(dialogID);
			break;
		}

		return dialog;
	}

	private ShareListener mFacebookShareListener = new ShareListener() {

		@Override
		public void onShareSuccess() {
			Toast.makeText(BaseActivity.this, "Share To Facebook Succeed", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onShareError(String errorMsg) {
			if (null == errorMsg) {
				errorMsg = "";
			}
			Toast.makeText(BaseActivity.this, "Share To Facebook Failed\n" + errorMsg, Toast.LENGTH_SHORT).show();
		}
	};
	
	private class FacebookShareListener implements ShareListener {

		private ShareVideoListener mListener;
		
		public FacebookShareListener(ShareVideoListener listener) {
			this.mListener = listener;
		}
		
		@Override
		public void onShareSuccess() {
			this.mListener.shareVideoSuccess();
		}

		@Override
		public void onShareError(String errorMsg) {

			if (null == errorMsg) {
				errorMsg = "";
			}
			this.mListener.shareVideoError(errorMsg);
		}
	}
	
	/**
	 * Shows the loading dialog while logging out and shows the stored message only after a
	 * successful logout. Failure or exception only closes the dialog.
	 */
	private class LogoutListener implements OnLogoutListener {

		private String mMsg;

		public LogoutListener( String msg ){
			mMsg = msg ;
		}

		@Override
		public void onThinking() {
			showProgressDialog(PROGRESS_DIALOG_GETTING_DATA);
		}

		@Override
		public void onException(Throwable throwable) {
			dismissProgressDialog();
		}

		@Override
		public void onFail(String reason) {
			dismissProgressDialog();
		}

		@Override
		public void onLogout() {
			dismissProgressDialog();
            Toast.makeText(getApplicationContext(),
                    mMsg,
                    Toast.LENGTH_SHORT).show();
		}

	};

  /**
   * Results of publishFeed: onShareError receives the failure reason or the exception message,
   * which either listener turns into an empty string when null.
   */
  public interface ShareListener {
  	public void onShareSuccess();

  	public void onShareError(String errorMsg);
  }

}
