/*
 * Lays out a share screen: a centered square holding a video, a cover image and a shadow on the
 * same bounds, with a cover button, its caption and a text editor drawn over that square. Below
 * come a title, a centered icon, and a full-width button anchored near the bottom edge. The
 * square's side is 2.5 times the cover button's natural height, capped at the view width.
 * initMeasureParameters measures natural sizes and derives the rest, and onMeasure reapplies them
 * as exact specs. createLayoutRects allocates the Rects that initLayoutRects fills, and onLayout
 * places each child at its Rect.
 */
package com.sysato.videoeditor.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.videoeditor.R;
import com.sysato.videoeditor.widget.ManualViewGroup;
import com.sysato.videoeditor.widget.VideoView;

public class ShareLayout extends ManualViewGroup {
	public VideoView mVideoView;
	public ImageView mCover;
	public ImageView mShadow;
	public ImageView mGetCover;
	public TextView mCoverTxt;
	public EditText mShareEditor;
	public TextView mShareTitle;
	public ImageView mFacebook;
	public TextView mShareBth;

	private int mPadding;
	
	private int mVideoViewWidth;
	private int mVideoViewHeight;
	
	private int mCoverWidth;
	private int mCoverHeight;
	
	private int mShadowWidth;
	private int mShadowHeight;
	
	private int mGetCoverWidth;
	private int mGetCoverHeight;
	private int mCoverTxtWidth;
	private int mCoverTxtHeight;
	/**
	 * Receives the padding of the cover button's background drawable; it is allocated once in the
	 * constructor and stays all zeros when the button has no background.
	 */
	private Rect mPaddingRect;
	
	private int mShareEditorWidth;
	private int mShareEditorHeight;
	
	private int mShareTitleWidth;
	private int mShareTitleHeight;
	
	private int mFacebookWidth;
	private int mFacebookHeight;
	
	private int mShareBthWidth;
	private int mShareBthHeight;
	
	private Rect mVideoViewRect;
	private Rect mCoverRect;
	private Rect mShadowRect;
	private Rect mGetCoverRect;
	private Rect mCoverTxtRect;
	private Rect mShareEditorRect;
	private Rect mShareTitleRect;
	private Rect mFacebookRect;
	private Rect mShareBthRect;

	/**
	 * Inflates share_layout into this group, keeps references to its nine children, creates the
	 * padding Rect and paints the group black.
	 */
	public ShareLayout(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.share_layout,this);
		mVideoView = (VideoView)findViewById(R.id.video_view);
		mCover = (ImageView)findViewById(R.id.cover);
		mShadow = (ImageView)findViewById(R.id.shadow);
		mGetCover = (ImageView)findViewById(R.id.get_cover);
		mCoverTxt = (TextView)findViewById(R.id.cover_txt);
		mShareEditor = (EditText)findViewById(R.id.share_editor);
		mShareTitle = (TextView)findViewById(R.id.share_title);
		mFacebook = (ImageView)findViewById(R.id.facebook);
		mShareBth = (TextView)findViewById(R.id.share_bth);
		
		mPaddingRect = new Rect();
		setBackgroundColor(Color.BLACK);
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
		
		// The cover button is measured without limits because its natural size drives the square,
		// the caption width and the editor height.
		mGetCover.measure(MeasureSpec.makeMeasureSpec(-1, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(-1, MeasureSpec.UNSPECIFIED));
		mGetCoverWidth = mGetCover.getMeasuredWidth();
		mGetCoverHeight = mGetCover.getMeasuredHeight();
		
		//把视频播放区域一正方形显示
		mVideoViewHeight = mGetCoverHeight*5/2;
		if(mVideoViewHeight>=mViewWidth) {
			mVideoViewHeight = mViewWidth;
		}
		mVideoViewWidth = mVideoViewHeight;

		mCoverWidth = mVideoViewWidth;
		mCoverHeight = mVideoViewHeight;
		
		mShadowWidth = mCoverWidth;
		// The shadow is a square of the cover's side, so video, cover and shadow all share one
		// size.
		mShadowHeight = mShadowWidth;
		
		// getPadding writes the background's padding into mPaddingRect; with no background the
		// earlier values are kept.
		Drawable drawable = mGetCover.getBackground();
		if(drawable!=null) {
			drawable.getPadding(mPaddingRect);
		}
		// The caption fits between the background's side paddings, e.g. a 300 wide button with 20
		// on each side gives a caption 260 wide.
		mCoverTxtWidth = mGetCoverWidth - mPaddingRect.left - mPaddingRect.right;
		mCoverTxt.measure(MeasureSpec.makeMeasureSpec(mCoverTxtWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(-1, MeasureSpec.UNSPECIFIED));
		mCoverTxtHeight = mCoverTxt.getMeasuredHeight();
		
		mShareEditorWidth = mCoverWidth - 2*mPadding;
		mShareEditor.measure(MeasureSpec.makeMeasureSpec(mShareEditorWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(-1, MeasureSpec.UNSPECIFIED));
		// The editor height comes from the cover button's inner height: 160 minus 20 top and 20
		// bottom padding gives 120.
		mShareEditorHeight = mGetCoverHeight - mPaddingRect.top - mPaddingRect.bottom;
		
		// The title and icon keep their natural sizes, measured without limits.
		mShareTitle.measure(MeasureSpec.makeMeasureSpec(-1, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(-1, MeasureSpec.UNSPECIFIED));
		mShareTitleWidth = mShareTitle.getMeasuredWidth();
		mShareTitleHeight = mShareTitle.getMeasuredHeight();

		mFacebook.measure(MeasureSpec.makeMeasureSpec(-1, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(-1, MeasureSpec.UNSPECIFIED));
		mFacebookWidth = mFacebook.getMeasuredWidth();
		mFacebookHeight = mFacebook.getMeasuredHeight();

		mShareBthWidth = mViewWidth;
		mShareBth.measure(MeasureSpec.makeMeasureSpec(mShareBthWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(-1, MeasureSpec.UNSPECIFIED));
		// The button gets 4*padding of extra height over what it measures, e.g. 48 + 80 = 128 with
		// padding 20.
		mShareBthHeight = mShareBth.getMeasuredHeight() + 4*mPadding;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// mViewHeight is never assigned in this class, so the reported height comes from the base
		// group's value.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		mVideoView.measure(MeasureSpec.makeMeasureSpec(mVideoViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mVideoViewHeight, MeasureSpec.EXACTLY));
		
		mCover.measure(MeasureSpec.makeMeasureSpec(mCoverWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mCoverHeight, MeasureSpec.EXACTLY));
		
		mShadow.measure(MeasureSpec.makeMeasureSpec(mShadowWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mShadowHeight, MeasureSpec.EXACTLY));
		
		mGetCover.measure(MeasureSpec.makeMeasureSpec(mGetCoverWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mGetCoverHeight, MeasureSpec.EXACTLY));
		
		mCoverTxt.measure(MeasureSpec.makeMeasureSpec(mCoverTxtWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mCoverTxtHeight, MeasureSpec.EXACTLY));
	
		mShareEditor.measure(MeasureSpec.makeMeasureSpec(mShareEditorWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mShareEditorHeight, MeasureSpec.EXACTLY));

		mShareTitle.measure(MeasureSpec.makeMeasureSpec(mShareTitleWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mShareTitleHeight, MeasureSpec.EXACTLY));

		mFacebook.measure(MeasureSpec.makeMeasureSpec(mFacebookWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mFacebookHeight, MeasureSpec.EXACTLY));
		
		mShareBth.measure(MeasureSpec.makeMeasureSpec(mShareBthWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mShareBthHeight, MeasureSpec.EXACTLY));
		
		setMeasuredDimension(mViewWidth, mViewHeight);
	}
	
	@Override
	public void createLayoutRects() {
		mVideoViewRect = new Rect();
		mCoverRect = new Rect();
		mShadowRect = new Rect();
		mGetCoverRect = new Rect();
		mCoverTxtRect = new Rect();
		mShareEditorRect = new Rect();
		mShareTitleRect = new Rect();
		mFacebookRect = new Rect();
		mShareBthRect = new Rect();
	}
	
	@Override
	public void initLayoutRects(boolean changed, int l, int t, int r, int b) {
		// The square is centered horizontally and starts one padding below the top.
		mVideoViewRect.left = (mViewWidth - mVideoViewWidth)/2;
		mVideoViewRect.right = mVideoViewRect.left + mVideoViewWidth;
		mVideoViewRect.top = mPadding;
		mVideoViewRect.bottom = mVideoViewRect.top + mVideoViewHeight;

		mCoverRect.left = mVideoViewRect.left;
		mCoverRect.right = mCoverRect.left + mCoverWidth;
		mCoverRect.top = mVideoViewRect.top;
		mCoverRect.bottom = mCoverRect.top + mCoverHeight;

		mShadowRect.left = mVideoViewRect.left;
		mShadowRect.right = mShadowRect.left + mShadowWidth;
		mShadowRect.top = mCoverRect.top;
		mShadowRect.bottom = mShadowRect.top + mShadowHeight;

		// The editor is centered and ends one padding above the square's bottom; since it is
		// 2*padding narrower than the square, it is also inset one padding on each side.
		mShareEditorRect.left = (mViewWidth - mShareEditorWidth)/2;
		mShareEditorRect.right = mShareEditorRect.left + mShareEditorWidth;
		mShareEditorRect.bottom = mVideoViewRect.bottom - mPadding;
		mShareEditorRect.top = mShareEditorRect.bottom - mShareEditorHeight;

		mGetCoverRect.left = (mViewWidth - mGetCoverWidth)/2;
		mGetCoverRect.right = mGetCoverRect.left + mGetCoverWidth;
		// Centers the button in the part of the square above the editor. With a 400 square, editor
		// 120, padding 20 and button 160, that part is 260 tall and the button starts (400 - 120 -
		// 20 - 160)/2 = 50 below the top, leaving 50 below it.
		mGetCoverRect.top = mCoverRect.top + (mVideoViewHeight - mShareEditorHeight - mPadding - mGetCoverHeight)/2;
		mGetCoverRect.bottom = mGetCoverRect.top + mGetCoverHeight;

		mCoverTxtRect.left = mGetCoverRect.left + mPaddingRect.left;
		mCoverTxtRect.right = mCoverTxtRect.left + mCoverTxtWidth;
		// The caption is bottom-aligned inside the button, resting on the background's bottom
		// padding.
		mCoverTxtRect.bottom = mGetCoverRect.bottom - mPaddingRect.bottom;
		mCoverTxtRect.top = mCoverTxtRect.bottom - mCoverTxtHeight;
		
		// The title starts one padding left and one padding below the square.
		mShareTitleRect.left = mPadding;
		mShareTitleRect.right = mShareTitleRect.left + mShareTitleWidth;
		mShareTitleRect.top = mCoverRect.bottom + mPadding;
		mShareTitleRect.bottom = mShareTitleRect.top + mShareTitleHeight;
		
		mFacebookRect.left = (mViewWidth - mFacebookWidth)/2;
		mFacebookRect.right = mFacebookRect.left + mFacebookWidth;
		// The icon sits directly under the title with no gap, centered horizontally.
		mFacebookRect.top = mShareTitleRect.bottom;
		mFacebookRect.bottom = mFacebookRect.top + mFacebookHeight;
		
		mShareBthRect.left = 0;
		mShareBthRect.right = mShareBthRect.left + mShareBthWidth;
		
		// The button's bottom sits one padding above the view's bottom, and it extends upward by
		// its padded height.
		mShareBthRect.bottom = mViewHeight - mPadding;
		mShareBthRect.top = mShareBthRect.bottom - mShareBthHeight;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Overlapping children in the square only get bounds here; which one shows on top follows
		// their child order from the inflated layout.
		super.onLayout(changed, l, t, r, b);
		
		mVideoView.layout(mVideoViewRect.left, mVideoViewRect.top, mVideoViewRect.right, mVideoViewRect.bottom);

		mCover.layout(mCoverRect.left, mCoverRect.top, mCoverRect.right, mCoverRect.bottom);

		mShadow.layout(mShadowRect.left, mShadowRect.top, mShadowRect.right, mShadowRect.bottom);

		mGetCover.layout(mGetCoverRect.left, mGetCoverRect.top, mGetCoverRect.right, mGetCoverRect.bottom);

		mCoverTxt.layout(mCoverTxtRect.left, mCoverTxtRect.top, mCoverTxtRect.right, mCoverTxtRect.bottom);

		mShareEditor.layout(mShareEditorRect.left, mShareEditorRect.top, mShareEditorRect.right, mShareEditorRect.bottom);

		mShareTitle.layout(mShareTitleRect.left, mShareTitleRect.top, mShareTitleRect.right, mShareTitleRect.bottom);
		
		mFacebook.layout(mFacebookRect.left, mFacebookRect.top, mFacebookRect.right, mFacebookRect.bottom);
		
		mShareBth.layout(mShareBthRect.left, mShareBthRect.top, mShareBthRect.right, mShareBthRect.bottom);
	}
}
