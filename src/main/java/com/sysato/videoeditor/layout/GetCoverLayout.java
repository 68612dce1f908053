/*
 * Lays out a square video area with a cover image placed on exactly the same square, and below
 * them a thumb seek bar with a horizontal list centered vertically inside the seek bar's band. The
 * children come from an inflated XML layout, so the create, init and add hooks are empty.
 * initMeasureParameters derives the sizes from mViewWidth and mPaddingLarge, and onMeasure applies
 * them as exact specs. createLayoutRects allocates the Rects that initLayoutRects fills, and
 * onLayout places each child at its Rect. Without the sizes, children measure as zero; without the
 * Rects, initLayoutRects throws a NullPointerException.
 */
package com.sysato.videoeditor.layout;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.sysato.videoeditor.R;
import com.sysato.videoeditor.widget.ManualViewGroup;
import com.sysato.videoeditor.widget.ThumbSeekBar;
import com.sysato.videoeditor.widget.VideoView;

public class GetCoverLayout extends ManualViewGroup {
	public VideoView mVideoView;
	public ImageView mCover;
	public ThumbSeekBar mThumbSeek;
	public HorizontalListView mHorizontalListView;

	private int mPadding;
	
	private int mVideoViewWidth;
	private int mVideoViewHeight;
	
	private int mCoverWidth;
	private int mCoverHeight;
	
	private int mThumbSeekWidth;
	private int mThumbSeekHeight;
	
	private int mHorizontalListViewWidth;
	private int mHorizontalListViewHeight;
	
	private Rect mVideoViewRect;
	private Rect mHorizontalListViewRect;
	private Rect mThumbSeekRect;
	private Rect mCoverRect;

	/**
	 * Inflates get_cover_layout into this group and keeps references to its four children; each
	 * cast fails if the matching id points at a different view type.
	 */
	public GetCoverLayout(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.get_cover_layout,this);
		mVideoView = (VideoView)findViewById(R.id.video_view);
		mCover = (ImageView)findViewById(R.id.cover);
		mThumbSeek = (ThumbSeekBar)findViewById(R.id.thumb_seek);
		mHorizontalListView = (HorizontalListView)findViewById(R.id.horizontal_list);
	}

	@Override
	public void createChildViews(Context context) {
	}
	
	@Override
	public void initChildViews(Context context) {		
	}
	
	@Override
	public void addChildViews() {	
	}

	@Override
	public void initMeasureParameters() {
		mPadding = mPaddingLarge;
		
		//把视频播放区域一正方形显示
		mVideoViewWidth = mViewWidth;
		// Height equals width, so the video area is a square, and the cover uses the same square
		// so it fully hides the video when shown.
		mVideoViewHeight = mVideoViewWidth;

		mCoverWidth = mViewWidth;
		mCoverHeight = mCoverWidth;
		
		mThumbSeekWidth = mViewWidth;
		// First estimate of the seek bar height, handed to it as its range height: a tenth of the
		// width plus padding above and below, so a width of 1080 with padding 20 gives 108 + 40 =
		// 148.
		mThumbSeekHeight = (mThumbSeekWidth/10) + 2*mPadding;
		mThumbSeek.setRangeHeight(mThumbSeekHeight);
		mThumbSeek.measure(MeasureSpec.makeMeasureSpec(mThumbSeekWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(-1, MeasureSpec.UNSPECIFIED));
		// The seek bar's own measured height replaces the estimate, so every later step uses
		// whatever height it reports for that range.
		mThumbSeekHeight = mThumbSeek.getMeasuredHeight();
		
		mHorizontalListViewWidth = mViewWidth;
		// The list is a tenth of the width tall, e.g. 108 for 1080, which is the band part of the
		// seek bar estimate without its padding.
		mHorizontalListViewHeight = mHorizontalListViewWidth/10;
	
		// Total height is video plus seek bar plus the 2*padding gap, which matches
		// initLayoutRects: the seek bar starts 2*padding below the video and so ends exactly at
		// the bottom edge.
		mViewHeight = mVideoViewHeight + mThumbSeekHeight + 2*mPadding;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every child gets EXACTLY specs from the fields set in initMeasureParameters, and the
		// group reports mViewWidth by mViewHeight whatever specs it was given.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		mVideoView.measure(MeasureSpec.makeMeasureSpec(mVideoViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mVideoViewHeight, MeasureSpec.EXACTLY));
		
		mCover.measure(MeasureSpec.makeMeasureSpec(mCoverWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mCoverHeight, MeasureSpec.EXACTLY));
		
		mThumbSeek.measure(MeasureSpec.makeMeasureSpec(mThumbSeekWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mThumbSeekHeight, MeasureSpec.EXACTLY));
		
		mHorizontalListView.measure(MeasureSpec.makeMeasureSpec(mHorizontalListViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mHorizontalListViewHeight, MeasureSpec.EXACTLY));
		
		setMeasuredDimension(mViewWidth, mViewHeight);
	}
	
	@Override
	public void createLayoutRects() {
		mVideoViewRect = new Rect();
		mCoverRect = new Rect();
		mThumbSeekRect = new Rect();
		mHorizontalListViewRect = new Rect();
	}
	
	@Override
	public void initLayoutRects(boolean changed, int l, int t, int r, int b) {

		mVideoViewRect.left = 0;
		mVideoViewRect.right = mVideoViewRect.left + mVideoViewWidth;

		mVideoViewRect.top = 0;
		mVideoViewRect.bottom = mVideoViewRect.top + mVideoViewHeight;

		mThumbSeekRect.left = 0;
		mThumbSeekRect.right = mThumbSeekRect.left + mThumbSeekWidth;

		mThumbSeekRect.top = mVideoViewRect.bottom + 2*mPadding;
		mThumbSeekRect.bottom = mThumbSeekRect.top + mThumbSeekHeight;

		mCoverRect.left = 0;
		mCoverRect.right = mCoverRect.left + mCoverWidth;

		// The cover Rect repeats the video Rect so the image sits directly over the video.
		mCoverRect.top = 0;
		mCoverRect.bottom = mCoverRect.top + mCoverHeight;

		mHorizontalListViewRect.left = 0;
		mHorizontalListViewRect.right = mHorizontalListViewRect.left + mHorizontalListViewWidth;

		// Centers the list inside the seek bar band: with heights 148 and 108 the list starts (148
		// - 108)/2 = 20 pixels below the seek bar top. If the seek bar measures shorter than the
		// list, the offset turns negative and the list reaches above it.
		mHorizontalListViewRect.top = mThumbSeekRect.top + (mThumbSeekHeight - mHorizontalListViewHeight)/2;
		mHorizontalListViewRect.bottom = mHorizontalListViewRect.top + mHorizontalListViewHeight;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		mVideoView.layout(mVideoViewRect.left, mVideoViewRect.top, mVideoViewRect.right, mVideoViewRect.bottom);

		mCover.layout(mCoverRect.left, mCoverRect.top, mCoverRect.right, mCoverRect.bottom);

		mThumbSeek.layout(mThumbSeekRect.left, mThumbSeekRect.top, mThumbSeekRect.right, mThumbSeekRect.bottom);

		mHorizontalListView.layout(mHorizontalListViewRect.left, mHorizontalListViewRect.top, mHorizontalListViewRect.right, mHorizontalListViewRect.bottom);
	}
}
