/*
 * Shows recording progress as a horizontal bar built from child views: a full-width background, a
 * cover layer whose right edge grows, a fixed minimum-time marker, and one marker per pause.
 * startScroll runs a linear Scroller from the cover's current edge to the screen width over the
 * remaining recording time. Each frame, computeScroll moves the cover edge and reports the elapsed
 * milliseconds to the listener. addBreakPoint and removeBreakPoint push and pop two parallel lists
 * together with marker views, so list index i matches child 3 + i. computeScroll calls the
 * listener without a null check, so setOnTimePassedListener must run before startScroll.
 */
package com.sysato.videoeditor.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import com.sysato.videoeditor.R;
import com.sysato.videoeditor.ShootActivity;
import com.sysato.videoeditor.util.CommonUtil;
import com.yixia.camera.model.MediaObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示拍摄视频的时间进度，位于屏幕上方
 */
public class ShootProgressView extends ViewGroup {

	/**
	 * pointWidth stores a packed MeasureSpec rather than a raw pixel width; it is reused to
	 * measure every break-point marker.
	 */
	private int screenWidth, progressHeight, pointWidth;

	/**
	 * 时间记录，单位毫秒
	 */
	private int passedTime = 0;

	private ImageView iv_ProgressBg;

	private ProgressView progressCover;

	/**
	 * Right edge of the cover in pixels: 0 means empty and screenWidth means full.
	 */
	private int progressCoverRight = 0;

	private int screenHeight;

	private int atLeastTimeX;

	private ImageView iv_AtLeastTime;

	private Scroller mScroller;

	/**
	 * 时间数组，模拟栈 用于标记暂停时的当前录制时长
	 */
	private List<Integer> timeList = new ArrayList<Integer>();

	/**
	 * 暂停时时间条的位置列表
	 */
	private List<Integer> xLocateList = new ArrayList<Integer>();

	private OnTimePassed timePassedListener;

	/**
	 * 权重高度，用于计算本控件的高度
	 */
	private int weightHeight;

	/**
	 * 拍摄进度条的监听
	 */
	public interface OnTimePassed {
		/**
		 * 传递拍摄的时间长度
		 * 
		 * @param timePass
		 *            已拍摄时长，单位毫秒
		 */
		public void onTimePassed(int timePass);
	}

	/**
	 * 进度条覆盖层
	 */
	private class ProgressView extends ViewGroup {
		ImageView progressCoverView;

		public ProgressView(Context context) {
			super(context);
			init();
		}

		private void init() {
			progressCoverView = new ImageView(getContext());
			progressCoverView.setBackgroundResource(R.drawable.shoot_progress_cover);
			addView(progressCoverView);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			progressCoverView.layout(0, 0, screenWidth, progressHeight);
		}
	
	}

	/**
	 * 构造函数，在上方显示拍摄进度条
	 */
	public ShootProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		screenWidth = CommonUtil.ObtainResolution().widthPixels;// 获取设备屏幕的宽度
		screenHeight = CommonUtil.ObtainResolution().heightPixels;
		// The marker sits at one sixth of the width, for example 180 on a 1080-pixel screen.
		atLeastTimeX = (int) Math.ceil(screenWidth / 6);
		mScroller = new Scroller(getContext(), new LinearInterpolator());
		// 以下为了获取本控件的高度，用于布局
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the image size is read into outHeight and outWidth, so no bitmap is allocated; the
		// same options object is reused below and overwritten.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.shoot_orientation_default, options);
		// Space left for the bar is the screen height minus a square of screen width and minus two
		// scaled image heights; with density 3 the factor is 1.5, so a 40-pixel image counts as
		// 60.
		weightHeight = screenHeight
						- screenWidth
						- (int) Math.ceil(options.outHeight * (CommonUtil.ObtainResolution().density / 2.0));
		BitmapFactory.decodeResource(getResources(), R.drawable.shoot_prompt, options);
		weightHeight -= 
						(int) Math.ceil(options.outHeight * (CommonUtil.ObtainResolution().density / 2.0));
		iv_ProgressBg = new ImageView(getContext());
		iv_ProgressBg.setBackgroundResource(R.drawable.shoot_progress_bg);
		addView(iv_ProgressBg);
		progressCover = new ProgressView(getContext());
		progressCover.setBackgroundResource(R.drawable.shoot_progress_cover);
		// Child order matters: background 0, cover 1, minimum marker 2 and break points from 3 on,
		// as onLayout uses getChildAt(3 + i).
		addView(progressCover);
		iv_AtLeastTime = new ImageView(getContext());
		iv_AtLeastTime.setBackgroundResource(R.drawable.shoot_at_least_time);
		addView(iv_AtLeastTime);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured height is (weightHeight - progressHeight) / 2 + progressHeight, so the bar sits
		// below a gap of half the spare space; weightHeight 300 and bar 30 give 165.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.shoot_progress_bg, options);
		progressHeight = (int) Math.ceil(options.outHeight * (CommonUtil.ObtainResolution().density / 2.0));// 进度条高
		if (weightHeight < progressHeight) {
			// When the bar does not fit the available space, it shrinks to a quarter of its image
			// height.
			progressHeight = (int) Math.ceil((progressHeight / 4));
		}
		//进度条背景高度
		iv_ProgressBg.measure( MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),  MeasureSpec.makeMeasureSpec(progressHeight, MeasureSpec.EXACTLY));
		
		// 进度条高度轨迹，长度会根据滑动距离调整
		progressCover.measure(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(progressHeight, MeasureSpec.EXACTLY));
		BitmapFactory.decodeResource(getResources(), R.drawable.shoot_at_least_time, options);
		pointWidth = MeasureSpec.makeMeasureSpec((int) Math.ceil(options.outWidth
				* (CommonUtil.ObtainResolution().density / 2.0)), MeasureSpec.EXACTLY);
		iv_AtLeastTime.measure(pointWidth, MeasureSpec.makeMeasureSpec(progressHeight, MeasureSpec.EXACTLY));
		// 设置进度条高度
		setMeasuredDimension(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((weightHeight - progressHeight) / 2 + progressHeight, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		iv_ProgressBg.layout(0, (weightHeight - progressHeight) / 2, screenWidth, (weightHeight - progressHeight) / 2
				+ progressHeight);
		progressCover.layout(0, (weightHeight - progressHeight) / 2, progressCoverRight,
				(weightHeight - progressHeight) / 2 + progressHeight);
		iv_AtLeastTime.layout(atLeastTimeX, (weightHeight - progressHeight) / 2, atLeastTimeX
				+ iv_AtLeastTime.getMeasuredWidth(), (weightHeight - progressHeight) / 2 + progressHeight);
		// Each break-point marker is placed at the cover edge recorded when it was added.
		for (int i = 0; i < timeList.size(); i++) {
			getChildAt(3 + i).layout(xLocateList.get(i), (weightHeight - progressHeight) / 2,
					xLocateList.get(i) + iv_AtLeastTime.getMeasuredWidth(), (weightHeight - progressHeight) / 2 + progressHeight);
		}
	}

	@Override
	public void computeScroll() {
		// While the scroll runs, this returns true and updates getCurrX. postInvalidate triggers
		// another draw and another computeScroll, which keeps the loop going until the scroll
		// ends. The listener gets the base time plus the time since startScroll.
		if (mScroller.computeScrollOffset()) {
			progressCoverRight = mScroller.getCurrX();
			progressCover.layout(0, (weightHeight - progressHeight) / 2, progressCoverRight,
					(weightHeight - progressHeight) / 2 + progressHeight);
			timePassedListener.onTimePassed(passedTime + mScroller.timePassed());
			postInvalidate();
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * 开始滑动
	 */
	public void startScroll(int passedTime) {
		// Distance and duration are both what remains, so the speed stays one width per
		// RECORD_TIME_MAX; with half recorded, half the width is covered in half the time.
		mScroller.startScroll(progressCoverRight, 0, screenWidth - progressCoverRight, 0, ShootActivity.RECORD_TIME_MAX - passedTime);
		this.passedTime = passedTime;
		invalidate();
	}

	/**
	 * 停止滑动
	 */
	public void stopScroll() {
		// After the abort, computeScrollOffset returns false, so progressCoverRight keeps the last
		// edge set in computeScroll.
		mScroller.abortAnimation();
	}

	/**
	 * The marker's x is the current cover edge. The new view lands at child index 3 + n, matching
	 * the lists, and its measurement relies on pointWidth from onMeasure.
	 */
	public void addBreakPoint(int passedTime) {
		timeList.add(passedTime);
		xLocateList.add(progressCoverRight);
		ImageView iv = new ImageView(getContext());
		iv.setBackgroundResource(R.drawable.shoot_brokingpoint);
		iv.measure(pointWidth, MeasureSpec.makeMeasureSpec(progressHeight, MeasureSpec.EXACTLY));
		addView(iv);
	}

	public void removeBreakPoint(ShootBottom shootBottom, ShootActivity 
			shootActivity, MediaObject mMediaObject) {
		// The media's current part is dropped first, then the latest time, position and marker
		// view are popped in step.
		mMediaObject.removePart(mMediaObject.getCurrentPart(), true);
		timeList.remove(timeList.size() - 1);
		xLocateList.remove(xLocateList.size() - 1);
		removeViewAt(getChildCount() - 1);
		// The cover snaps back to the previous break point, or to 0 when none remain.
		progressCoverRight = (xLocateList.size() == 0 ? 0 : xLocateList.get(xLocateList.size() - 1));
		progressCover.layout(0, (weightHeight - progressHeight) / 2, progressCoverRight,
				(weightHeight - progressHeight) / 2 + progressHeight);
		// OK is enabled only once the kept footage reaches RECORD_TIME_MIN.
		if (mMediaObject.getCutDuration() >= ShootActivity.RECORD_TIME_MIN) {
			shootBottom.setCanClickOkBtn(true);
		} else {
			shootBottom.setCanClickOkBtn(false);
		}
		// Any remaining break point means recorded footage still exists.
		if(timeList.size() == 0) {
			shootBottom.setHaveRecordVideo(false);
		} else {
			shootBottom.setHaveRecordVideo(true);
		}
	}

	public void setOnTimePassedListener(OnTimePassed timePassedListener) {
		this.timePassedListener = timePassedListener;
	}
}
