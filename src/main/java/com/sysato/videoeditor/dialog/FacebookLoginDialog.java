/*
 * Shows a wrap-content dialog built from a LinearLayout with one image button, and passes taps on
 * that button to the registered OnLoginClickListener. The dialog itself starts no login. The
 * caller decides what a tap does through setOnLoginListener.
 */
package com.sysato.videoeditor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysato.videoeditor.R;

public class FacebookLoginDialog extends Dialog {
	private OnLoginClickListener mListener;
	private LinearLayout mContainer;
	private ImageView mLoginBtn;

	private View.OnClickListener mLoginOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap before any listener is set, or after it is set to null, is ignored.
			if( mListener != null ) {
				mListener.onLoginClick();
			}
		}
	};

	public FacebookLoginDialog(Context context) {
		super(context, R.style.KanKanDialog);

		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.facebook_dialog_layout, null);
		setContentView(mContainer);
		mLoginBtn = (ImageView) findViewById(R.id.facebook_login);
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// The window is sized to its content here, because a layout inflated with a null parent
		// gets no size from the window.
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);
		mLoginBtn.setOnClickListener(mLoginOnClickListener);
	}

	public interface OnLoginClickListener {
		public void onLoginClick();
	}

	/**
	 * Replaces any earlier listener. It can be called before or after the dialog is shown.
	 */
	public void setOnLoginListener(OnLoginClickListener l) {
		mListener = l;
	}

}
