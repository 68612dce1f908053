/*
 * Splash screen that starts a background fetch of the theme number and, 3 seconds after creation,
 * opens MainActivity and finishes, whether or not the fetch has returned. When the fetch returns
 * data, its theme number and family flag are stored in Setting. The handler is static and so
 * shared by every instance, which is why onDestroy clears all of its callbacks. Back presses are
 * swallowed while the splash shows.
 */
package com.sysato.videoeditor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.sysato.task.AbstractTask;
import com.sysato.task.TaskUtils;
import com.sysato.videoeditor.global.Constant;
import com.sysato.videoeditor.global.Setting;
import com.sysato.videoeditor.model.ThemeNumberModel;
import com.sysato.videoeditor.webservice.ConfigWebService;
import com.sysato.web.WebListener;

/**
 * welcome 界面
 */
public class WelcomeActivity extends Activity {

	private static final String TAG = WelcomeActivity.class.getCanonicalName();

	private static final boolean DEBUG = false;

	/**
	 * Delay in milliseconds before MainActivity is opened.
	 */
	private static final int WELCOME_MIN_TIMER = 3000;

	private static Handler mHandler = new Handler();

	private WelcomeView mWelcomeView;
	
	/**
	 * Key under which the fetch task is handed to TaskUtils.
	 */
	private static final String GET_THEME = "get_theme";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mWelcomeView = new WelcomeView(this);
		setContentView(mWelcomeView);
		// The fetch runs alongside the timer and does not delay the launch.
		GetThemeNumberTask task = new GetThemeNumberTask(this);
		TaskUtils.executeTask(GET_THEME, task);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}, WELCOME_MIN_TIMER);
	}
	
	/**
	 * Runs the theme-number web call; an exception thrown while making the call is caught and
	 * dropped, and a null result leaves the saved settings unchanged.
	 */
	private class GetThemeNumberTask extends AbstractTask {
		public GetThemeNumberTask(Context context) {
			super(context);
		}

		@Override
		public void work() {
			try {
				ConfigWebService.getThemeNumber(new WebListener() {
					
					@Override
					public void onDataLoadFinished(int nWebService, Bundle param, Object data) {
						if (data != null) {
							Setting.setThemeNumber(WelcomeActivity.this, Integer.valueOf(((ThemeNumberModel)data).themeNum));
							Setting.setHasFamily(WelcomeActivity.this, ((ThemeNumberModel)data).has_family);
						}
					}
				});
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onDestroy() {
		// A splash made again, as on rotation, posts its own launch.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * On the init-finish action, a success flag of true posts the launch runnable and false
	 * finishes the screen; a broadcast without extras does nothing.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.sysato.videoeditor.intent.action.init_data_finish".equals(action)) {
				Bundle b = intent.getExtras();
				if (b != null) {
					if (b.getBoolean(Constant.BUNDLE_SUCCESS, false)) {
						// Success:
						mHandler.post(mShowBrowserActivity);
					} else {
						finish();
					}
				}
			}
		}
	};

	/**
	 * The back key's down event is consumed so the splash cannot be left with back; other keys go
	 * through as usual.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void init() {

	}

	private Runnable mLoadingData = new Runnable() {
		@Override
		public void run() {
			init();
		}
	};

	/**
	 * Clears the fullscreen and no-limits window flags before opening MainActivity with request
	 * code 0, drops any further queued runs of itself, then finishes.
	 */
	private Runnable mShowBrowserActivity = new Runnable() {
		@Override
		public void run() {

			WindowManager.LayoutParams params = WelcomeActivity.this.getWindow().getAttributes();
			params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			WelcomeActivity.this.getWindow().setAttributes(params);
			WelcomeActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
			startActivityForResult(intent, 0);
			mHandler.removeCallbacks(mShowBrowserActivity);
			WelcomeActivity.this.finish();
		}
	};

	/**
	 * Inflates activity_welcome into itself, so the layout becomes this view's children.
	 */
	private class WelcomeView extends LinearLayout {

		public WelcomeView(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.activity_welcome, this);
		}

	}

}
