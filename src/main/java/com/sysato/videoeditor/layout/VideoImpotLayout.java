/*
 * Lays out a video import screen: a square video area at the top with a play button centred on it,
 * and below it a thumbnail strip with a cover image and a range seek bar. The constructor inflates
 * the layout and puts a new VideoView inside either the horizontal or the vertical scroll view.
 * initMeasureParameters derives every size from mViewWidth, the play button's natural size and the
 * range bar's measured height, and it also computes this view's own height. onMeasure,
 * initLayoutRects and onLayout reuse those stored values, so that computation has to run before
 * them.
 */
package com.sysato.videoeditor.layout;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.sysato.videoeditor.R;
import com.sysato.videoeditor.widget.ManualViewGroup;
import com.sysato.videoeditor.widget.RangeSeekBar;
import com.sysato.videoeditor.widget.VideoView;

/**
 * 导入视频element layout;
 * 
 */
public class VideoImpotLayout extends ManualViewGroup {

	public HorizontalScrollView mHorizontalScrollView;
	public ScrollView mScrollView;
	public VideoView mVideoView;
	public ImageView mCover;
	public ImageView mPlayBtn;
	public HorizontalListView mSeekBg;
	public ImageView mSeekCover;
	public RangeSeekBar mRangeSeekBar;
	private Rect mHorizontalScrollViewRect;
	private Rect mScrollViewRect;
	private Rect mCoverRect;
	private Rect mPlayBtnRect;
	private Rect mSeekBgRect;
	private Rect mSeekCoverRect;
	private Rect mRangeSeekBarRect;
	private int mScrollViewWidth;
	private int mScrollViewHeight;
	private int mHorizontalScrollViewWidth;
	private int mHorizontalScrollViewHeight;
	private int mCoverWidth;
	private int mCoverHeight;
	private int mPlayBtnWidth;
	private int mPlayBtnHeight;
	private int mSeekBgWidth;
	private int mSeekBgHeight;
	private int mSeekCoverWidth;
	private int mSeekCoverHeight;
	public int mRangeSeekBarWidth;
	private int mRangeSeekBarHeight;
	private int mPadding;
	/**
	 * Private to this class, so here the name refers to this field and hides the inherited
	 * mViewHeight that TitleBarLayout reads; it is computed in initMeasureParameters and reported
	 * by onMeasure.
	 */
	private int mViewHeight;

	public VideoImpotLayout(Context context, boolean horizontalScroll) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.video_impot_layout, this);
		// Created in code rather than inflated, so it can be added to whichever scroll container
		// the flag selects.
		mVideoView = new VideoView(context);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizal_scroll);
		mScrollView = (ScrollView) findViewById(R.id.scroll);

		// 配置滚动条;
		if (horizontalScroll) {
			mHorizontalScrollView.addView(mVideoView);
		} else {
			mScrollView.addView(mVideoView);
		}
		mCover = (ImageView) findViewById(R.id.cover);
		mPlayBtn = (ImageView) findViewById(R.id.play_btn);
		mSeekBg = (HorizontalListView) findViewById(R.id.seek_bg);
		mSeekCover = (ImageView) findViewById(R.id.seek_cover);
		mRangeSeekBar = (RangeSeekBar) findViewById(R.id.range_seek);
	}

	@Override
	public void addChildViews() {

	}

	@Override
	public void createChildViews(Context context) {

	}

	@Override
	public void createLayoutRects() {
		mHorizontalScrollViewRect = new Rect();
		mScrollViewRect = new Rect();
		mCoverRect = new Rect();
		mPlayBtnRect = new Rect();
		mSeekBgRect = new Rect();
		mSeekCoverRect = new Rect();
		mRangeSeekBarRect = new Rect();
	}

	@Override
	public void initChildViews(Context context) {

	}

	@Override
	public void initLayoutRects(boolean changed, int l, int t, int r, int b) {
		// 配置horizontal scroll view layoutRect;
		mHorizontalScrollViewRect.left = 0;
		mHorizontalScrollViewRect.right = mHorizontalScrollViewRect.left + mHorizontalScrollViewWidth;
		mHorizontalScrollViewRect.top = 0;
		mHorizontalScrollViewRect.bottom = mHorizontalScrollViewRect.top + mHorizontalScrollViewHeight;

		// configure scroll view layoutRect;
		mScrollViewRect.left = 0;
		mScrollViewRect.right = mScrollViewRect.left + mScrollViewWidth;
		mScrollViewRect.top = 0;
		mScrollViewRect.bottom = mScrollViewRect.top + mScrollViewHeight;

		// 配置cover layoutRect;
		mCoverRect.left = 0;
		mCoverRect.right = mCoverRect.left + mCoverWidth;
		mCoverRect.top = 0;
		mCoverRect.bottom = mCoverRect.top + mCoverHeight;

		// 配置playbtn layoutRect;
		mPlayBtnRect.left = (mScrollViewWidth - mPlayBtnWidth) / 2;
		mPlayBtnRect.right = mPlayBtnRect.left + mPlayBtnWidth;
		mPlayBtnRect.top = (mScrollViewHeight - mPlayBtnHeight) / 2;
		mPlayBtnRect.bottom = mPlayBtnRect.top + mPlayBtnHeight;

		// 配置seekbg layoutRect;
		mSeekBgRect.left = mPadding;
		mSeekBgRect.right = mSeekBgRect.left + mSeekBgWidth;
		// The strip starts two paddings below the square area, e.g. 720 + 2 * 20 = 760.
		mSeekBgRect.top = mScrollViewRect.bottom + mPadding * 2;
		mSeekBgRect.bottom = mSeekBgRect.top + mSeekBgHeight;

		// 配置seekcover layoutRect;
		mSeekCoverRect.left = mSeekBgRect.left;
		mSeekCoverRect.right = mSeekCoverRect.left + mSeekCoverWidth;
		mSeekCoverRect.top = mSeekBgRect.top;
		mSeekCoverRect.bottom = mSeekCoverRect.top + mSeekCoverHeight;

		// 配置range seek bar layoutRect;
		mRangeSeekBarRect.left = mSeekBgRect.left;
		mRangeSeekBarRect.right = mRangeSeekBarRect.left + mRangeSeekBarWidth;
		// The range bar starts mPaddingMiddle above the strip, so it overhangs the strip upward.
		mRangeSeekBarRect.top = mSeekCoverRect.top - mPaddingMiddle;
		mRangeSeekBarRect.bottom = mRangeSeekBarRect.top + mRangeSeekBarHeight;
	}

	@Override
	public void initMeasureParameters() {
		// 配置相关数据，因为setRangeHeight是在measure之前，所以需要提前设置好宽高；
		mPadding = mPaddingLarge;
		mHorizontalScrollViewWidth = mViewWidth;
		// 正方形展示;
		mHorizontalScrollViewHeight = mHorizontalScrollViewWidth;

		mScrollViewWidth = mHorizontalScrollViewWidth;
		mScrollViewHeight = mScrollViewWidth;

		mCoverWidth = mViewWidth;
		mCoverHeight = mCoverWidth;

		// UNSPECIFIED lets the play button report its natural size, which is then kept fixed in
		// onMeasure.
		mPlayBtn.measure(MeasureSpec.makeMeasureSpec(TableLayout.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(TableLayout.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));
		mPlayBtnWidth = mPlayBtn.getMeasuredWidth();
		mPlayBtnHeight = mPlayBtn.getMeasuredHeight();

		mSeekBgWidth = mViewWidth - mPadding * 2;
		// The strip is as tall as a fifth of its width, e.g. 720 - 2 * 20 = 680 wide and 680 / 5 =
		// 136 tall.
		mSeekBgHeight = mSeekBgWidth / 5;

		mSeekCoverWidth = mSeekBgWidth;
		mSeekCoverHeight = mSeekBgHeight;

		mRangeSeekBarWidth = mSeekCoverWidth;

		// 这里提前设置高度，这样之后就可以计算Range SeekBar的高度了;
		mRangeSeekBar.setRangeHeight(mSeekCoverHeight);
		mRangeSeekBar.measure(MeasureSpec.makeMeasureSpec(mRangeSeekBarWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(TableLayout.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));
		// 这里需要计算Range Seek Bar的高度;
		mRangeSeekBarHeight = mRangeSeekBar.getMeasuredHeight();

		// 计算最终的ViewHeight;
		mViewHeight = mScrollViewHeight + mPadding * 2 + mRangeSeekBarHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// After the super call, every child is measured with EXACTLY specs from the stored sizes,
		// so each matches the rectangle initLayoutRects builds for it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mScrollView.measure(MeasureSpec.makeMeasureSpec(mScrollViewWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mScrollViewHeight, MeasureSpec.EXACTLY));

		mHorizontalScrollView.measure(MeasureSpec.makeMeasureSpec(mHorizontalScrollViewWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mHorizontalScrollViewHeight, MeasureSpec.EXACTLY));

		mCover.measure(MeasureSpec.makeMeasureSpec(mCoverWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mCoverHeight, MeasureSpec.EXACTLY));

		mPlayBtn.measure(MeasureSpec.makeMeasureSpec(mPlayBtnWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mPlayBtnHeight, MeasureSpec.EXACTLY));

		mSeekBg.measure(MeasureSpec.makeMeasureSpec(mSeekBgWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mSeekBgHeight, MeasureSpec.EXACTLY));

		mSeekCover.measure(MeasureSpec.makeMeasureSpec(mSeekCoverWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mSeekCoverHeight, MeasureSpec.EXACTLY));

		mRangeSeekBar.measure(MeasureSpec.makeMeasureSpec(mRangeSeekBarWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mRangeSeekBarHeight, MeasureSpec.EXACTLY));
		// The reported height is this class's computed mViewHeight, not the incoming height spec.
		setMeasuredDimension(mViewWidth, mViewHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Both scroll views and the cover occupy the same square at the origin, and the play
		// button is placed inside that square.
		mHorizontalScrollView.layout(mHorizontalScrollViewRect.left, mHorizontalScrollViewRect.top,
				mHorizontalScrollViewRect.right, mHorizontalScrollViewRect.bottom);

		mScrollView.layout(mScrollViewRect.left, mScrollViewRect.top, mScrollViewRect.right, mScrollViewRect.bottom);

		mCover.layout(mCoverRect.left, mCoverRect.top, mCoverRect.right, mCoverRect.bottom);

		mPlayBtn.layout(mPlayBtnRect.left, mPlayBtnRect.top, mPlayBtnRect.right, mPlayBtnRect.bottom);

		mSeekBg.layout(mSeekBgRect.left, mSeekBgRect.top, mSeekBgRect.right, mSeekBgRect.bottom);

		mSeekCover.layout(mSeekCoverRect.left, mSeekCoverRect.top, mSeekCoverRect.right, mSeekCoverRect.bottom);

		mRangeSeekBar.layout(mRangeSeekBarRect.left, mRangeSeekBarRect.top, mRangeSeekBarRect.right,
				mRangeSeekBarRect.bottom);
	}
}
