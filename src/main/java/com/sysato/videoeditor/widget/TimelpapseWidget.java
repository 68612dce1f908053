/*
 * A speed picker laid out in absolute screen coordinates: a background image, a circle indicator,
 * a highlight image and five transparent buttons, one for each speed slot. All positions are
 * computed once in the constructor from the screen size and the drawable bounds, scaled by half
 * the screen density, and onLayout only re-applies those preset bounds. setCurrentSpeed supplies
 * the host activity and moves the circle and highlight to the slot for the given speed. A tap on a
 * different slot moves them again and finishes the activity with the new speed as its result.
 */
package com.sysato.videoeditor.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sysato.videoeditor.BaseActivity;
import com.sysato.videoeditor.FilterActivity;
import com.sysato.videoeditor.R;
import com.sysato.videoeditor.model.TimeLpapseTBModle;
import com.sysato.videoeditor.util.CommonUtil;

public class TimelpapseWidget extends ViewGroup implements View.OnClickListener {
	private ImageButton[] ibtns;

	/**
	 * Slot indices from top to bottom, 2x down to 0.5x; they also serve as button ids and as
	 * indexes into tbs.
	 */
	private static final int SPEED_2 = 0;
	private static final int SPEED_1_5 = 1;
	private static final int ORIGIN = 2;
	private static final int SPEED_0_75 = 3;
	private static final int SPEED_0_5 = 4;
	private int lineHeight;
	private int screenWidth;
	private int screenHeight;
	private int bgWidth;
	private int bgHeight;
	private int blankHeight;
	private int circleHeight;
	private int circleWidth;
	private int circleDiameter;
	private int circleRadius;
	private int commonTop;
	private int scaleHeight;
	private int scaleWidth;
	private ImageView iv_Bg;
	private ImageView iv_Circel;
	private ImageView iv_Scale;
	private TimeLpapseTBModle[] tbs;
	private BaseActivity activity;
	private float currentSpeed;

	public TimelpapseWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		ibtns = new ImageButton[5];
		tbs = new TimeLpapseTBModle[5];
		initChildView();
	}

	/**
	 * Order matters: the background's top must be set and circleHeight known before initTbs
	 * computes the slots that the circle, highlight and buttons use.
	 */
	private void initChildView() {
		screenWidth = CommonUtil.ObtainResolution().widthPixels;
		screenHeight = CommonUtil.ObtainResolution().heightPixels;
		blankHeight = measure(14);
		circleRadius = measure(42);
		circleDiameter = measure(42 * 2);
		lineHeight = measure(119);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only dimensions are decoded; the same options object is reused, and each later decode
		// overwrites outWidth and outHeight.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(),
				R.drawable.timelpapse_ok_default, opts);
		commonTop = measure(opts.outHeight);
		iv_Bg = new ImageView(getContext());
		iv_Bg.setImageResource(R.drawable.timelpapse_bg);
		iv_Bg.setBackgroundDrawable(null);
		BitmapFactory.decodeResource(getResources(),
				R.drawable.timelpapse_bg, opts);
		bgWidth = measure(opts.outWidth);
		bgHeight = measure(opts.outHeight);
		iv_Bg.setLeft((screenWidth - bgWidth) / 2);
		// Centres the background on the screen with commonTop taken off the free vertical space.
		iv_Bg.setTop((screenHeight - bgHeight - commonTop) / 2);
		iv_Bg.setRight(iv_Bg.getLeft() + bgWidth);
		iv_Bg.setBottom(iv_Bg.getTop() + bgHeight);
		addView(iv_Bg);

		iv_Circel = new ImageView(getContext());
		iv_Circel.setImageResource(R.drawable.timelpapse_circel);
		iv_Circel.setBackgroundDrawable(null);
		BitmapFactory.decodeResource(getResources(),
				R.drawable.timelpapse_circel, opts);
		circleWidth = measure(opts.outWidth);
		circleHeight = measure(opts.outHeight);
		initTbs();
		iv_Circel.setLeft((screenWidth - circleWidth) / 2);
		iv_Circel.setTop(tbs[SPEED_2].top);
		iv_Circel.setRight(iv_Circel.getLeft() + circleWidth);
		iv_Circel.setBottom(tbs[SPEED_2].bottom);
		addView(iv_Circel);

		iv_Scale = new ImageView(getContext());
		iv_Scale.setImageResource(R.drawable.timelpapse_light);
		iv_Scale.setScaleType(ImageView.ScaleType.MATRIX);
		iv_Scale.setBackgroundDrawable(null);
		BitmapFactory.decodeResource(getResources(),
				R.drawable.timelpapse_light, opts);
		scaleWidth = measure(opts.outWidth);
		scaleHeight = measure(opts.outHeight);
		iv_Scale.setLeft(iv_Bg.getLeft());
		iv_Scale.setRight(iv_Scale.getLeft() + scaleWidth);
		iv_Scale.setTop(tbs[ORIGIN].top);
		iv_Scale.setBottom(tbs[ORIGIN].bottom);
		// Scrolls the highlight's content by the slot's offset from the background top, so its
		// visible part matches the background region behind that slot.
		iv_Scale.scrollTo(0, tbs[ORIGIN].top - iv_Bg.getTop());
		addView(iv_Scale);

		for (int i = 0; i < ibtns.length; i++) {
			ImageButton mView = new ImageButton(this.getContext());
			// The id equals the slot index, which onClick maps back to a speed.
			mView.setId(i);
			mView.setImageDrawable(null);
			mView.setBackgroundDrawable(null);
			mView.setLeft((screenWidth - circleWidth) / 2);
			mView.setTop(tbs[i].top);
			mView.setRight(iv_Circel.getLeft() + circleWidth);
			mView.setBottom(tbs[i].bottom);
			mView.setOnClickListener(this);
			addView(mView);
		}
	}

	/**
	 * Children are measured exactly to the computed sizes; the highlight gets the circle's size,
	 * not its own bitmap size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		iv_Bg.measure(
				MeasureSpec.makeMeasureSpec(bgWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(bgHeight, MeasureSpec.EXACTLY));
		iv_Scale.measure(MeasureSpec.makeMeasureSpec(circleWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(circleHeight,
				MeasureSpec.EXACTLY));
		iv_Circel.measure(MeasureSpec.makeMeasureSpec(circleWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(circleHeight,
				MeasureSpec.EXACTLY));

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Each child keeps the bounds set in initChildView and setCircelLocation; the l, t, r, b
	 * arguments are ignored.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(getChildAt(i).getLeft(),
					getChildAt(i).getTop(), getChildAt(i).getRight(),
					getChildAt(i).getBottom());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case ORIGIN:
			finish(1.0f, v.getId());
			break;
		case SPEED_1_5:
			finish(1.5f, v.getId());
			break;
		case SPEED_2:
			finish(2.0f, v.getId());
			break;
		case SPEED_0_75:
			finish(0.75f, v.getId());
			break;
		case SPEED_0_5:
			finish(0.5f, v.getId());
			break;
		}
	}

	private void finish(float choseSpeed, int clickButtonId) {
		// Tapping the current speed does nothing. Otherwise the result is SPEED_RESULT_CODE with
		// the speed under SPEED_EXTRA_KEY, which needs setCurrentSpeed to have supplied the
		// activity.
		if (this.currentSpeed != choseSpeed) {
			setCircelLocation(clickButtonId);
			this.currentSpeed = choseSpeed;
			Intent i = new Intent();
			i.putExtra(FilterActivity.SPEED_EXTRA_KEY, currentSpeed);
			activity.setResult(FilterActivity.SPEED_RESULT_CODE, i);
			activity.finish();
		}
	}

	/**
	 * Moves the circle and the highlight together to slot index and re-aligns the highlight's
	 * content with the background.
	 */
	private void setCircelLocation(int index) {
		iv_Circel.setTop(tbs[index].top);
		iv_Circel.setBottom(tbs[index].bottom);
		iv_Scale.setTop(tbs[index].top);
		iv_Scale.setBottom(tbs[index].bottom);
		iv_Scale.scrollTo(0, tbs[index].top - iv_Bg.getTop());
		invalidate();
	}

	public void setCurrentSpeed(BaseActivity activity, float chosedSpeed) {
		this.activity = activity;
		// A speed of 0.0 counts as normal speed; a speed matching none of the five, such as 1.25,
		// leaves the indicators where they are.
		this.currentSpeed = chosedSpeed == 0.0f ? 1.0f : chosedSpeed;
		if (currentSpeed != 1.0f && currentSpeed != 0.0f) {
			if (currentSpeed == 0.5f) {
				setCircelLocation(SPEED_0_5);
			} else if (currentSpeed == 0.75f) {
				setCircelLocation(SPEED_0_75);
			} else if (currentSpeed == 1.5f) {
				setCircelLocation(SPEED_1_5);
			} else if (currentSpeed == 2.0f) {
				setCircelLocation(SPEED_2);
			}
		} else {
			setCircelLocation(ORIGIN);
		}
	}

	/**
	 * Scales a size by half the screen density.
	 * **/
	private int measure(int size) {
		// With density 3.0, d is 1.5 and measure(42) gives 63.
		double d = CommonUtil.ObtainResolution().density / 2.0;
		return (int) Math.ceil(size * d);
	}

	private void initTbs() {
		for (int i = 0; i < tbs.length; i++) {
			TimeLpapseTBModle tb = new TimeLpapseTBModle();
			// Each slot's centre is blank + radius + i × (diameter + line) below the background
			// top. At density 2.0 that is 14 + 42 + i × 203, so slot 1 is centred at 259; the top
			// then drops back by half the circle's height.
			tb.top = iv_Bg.getTop() + blankHeight + circleRadius + i
					* (circleDiameter + lineHeight) - (circleHeight / 2);
			tb.bottom = tb.top + circleHeight;
			tbs[i] = tb;
		}
	}
}
