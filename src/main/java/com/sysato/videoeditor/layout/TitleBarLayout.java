/*
 * Builds a title bar with a left button, a right button and a centred title over a background
 * strip, and a content frame that fills the space below the strip. The children come from an
 * inflated layout. initMeasureParameters measures the two buttons at their natural size and
 * derives every other size from them and from mViewWidth and mViewHeight. onMeasure fixes each
 * child to those stored sizes, initLayoutRects turns the sizes into rectangles, and onLayout
 * places the children from those rectangles. Those stored sizes must therefore be computed before
 * measuring or layout.
 */
package com.sysato.videoeditor.layout;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.sysato.videoeditor.R;
import com.sysato.videoeditor.widget.ManualViewGroup;

/**
 * 自定义的标题栏;
 * 
 */
public class TitleBarLayout extends ManualViewGroup {
	/**
	 * Style codes taken by the constructor: TITLE_STYLE_BTN gives the buttons cancel and ok
	 * backgrounds, and TITLE_STYLE_TXT gives both a shared button background with back and save
	 * text.
	 */
	public static final int TITLE_STYLE_BTN = 0;
	public static final int TITLE_STYLE_TXT = 1;

	public TextView mBtnLeft;
	public TextView mBtnRight;
	public TextView mTitle;
	public FrameLayout mContent;
	public ImageView mTitleBg;
	private Rect mBtnLeftRect;
	private Rect mBtnRightRect;
	private Rect mTitleRect;
	private Rect mContentRect;
	private Rect mTitleBgRect;
	private int mTitleWidth;
	private int mTitleHeight;
	private int mTitleBgWidth;
	private int mTitleBgHeight;
	private int mContentWidth;
	private int mContentHeight;
	private int mBtnLeftWidth;
	private int mBtnLeftHeight;
	private int mBtnRightWidth;
	private int mBtnRightHeight;
	private int mPadding;

	public TitleBarLayout(Context context, int titleStyle) {
		super(context);
		setBackgroundResource(R.color.common_bg);
		// Inflates into this view itself, so the findViewById lookups below search the inflated
		// children and return null for any id the layout lacks.
		LayoutInflater.from(context).inflate(R.layout.title_bar_layout, this);
		mTitleBg = ((ImageView) findViewById(R.id.title_bg));
		mBtnLeft = ((TextView) findViewById(R.id.btn_left));
		mBtnRight = ((TextView) findViewById(R.id.btn_right));
		mTitle = ((TextView) findViewById(R.id.title));
		mContent = ((FrameLayout) findViewById(R.id.content));
		initStyle(titleStyle);
	}

	/**
	 * Any value other than the two constants matches no case, so the inflated backgrounds and text
	 * stay unchanged.
	 */
	private void initStyle(int titleStyle) {
		switch (titleStyle) {
		case TITLE_STYLE_BTN:
			mBtnLeft.setBackgroundResource(R.drawable.common_cancel);
			mBtnRight.setBackgroundResource(R.drawable.common_ok);
			break;
		case TITLE_STYLE_TXT:
			mBtnLeft.setBackgroundResource(R.drawable.common_button);
			mBtnLeft.setText(R.string.back);
			mBtnRight.setText(R.string.save);
			mBtnRight.setBackgroundResource(R.drawable.common_button);
			break;
		}
	}

	@Override
	public void initMeasureParameters() {
		mPadding = mPaddingLarge;

		// 因为高度布局的缘故，所以这里先测量各级childView的大小;
		mBtnLeft.measure(MeasureSpec.makeMeasureSpec(TableLayout.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(TableLayout.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));
		// UNSPECIFIED lets each button report the size of the background and text set by
		// initStyle, so changing those later leaves these stored sizes stale.
		mBtnLeftWidth = mBtnLeft.getMeasuredWidth();
		mBtnLeftHeight = mBtnLeft.getMeasuredHeight();

		mBtnRight.measure(MeasureSpec.makeMeasureSpec(TableLayout.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(TableLayout.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));
		mBtnRightWidth = mBtnRight.getMeasuredWidth();
		mBtnRightHeight = mBtnRight.getMeasuredHeight();

		mTitleBgWidth = mViewWidth;
		// Only the left button's height sets the strip height, plus one padding above and one
		// below, e.g. 60 + 2 * 20 = 100.
		mTitleBgHeight = mBtnLeftHeight + mPadding * 2;
		mTitleBg.measure(MeasureSpec.makeMeasureSpec(mTitleBgWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mTitleBgHeight, MeasureSpec.EXACTLY));

		// The title gets the width left after both buttons and four paddings (outer and inner gap
		// on each side), e.g. 720 - 4 * 20 - 100 - 120 = 420.
		mTitleWidth = mViewWidth - mPadding * 4 - mBtnLeftWidth - mBtnRightWidth;
		// 因为Title是居中，所以需要给Title设置一固定宽度;
		mTitle.measure(MeasureSpec.makeMeasureSpec(mTitleWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(TableLayout.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));
		mTitleHeight = mTitle.getMeasuredHeight();

		mContentWidth = mViewWidth;
		// Content takes whatever height remains under the strip, e.g. 1280 - 100 = 1180.
		mContentHeight = mViewHeight - mTitleBgHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// After the super call, each child is measured again with EXACTLY specs built from the
		// stored sizes, so its measured size matches the rectangle it is later laid out in.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mTitleBg.measure(MeasureSpec.makeMeasureSpec(mTitleBgWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mTitleBgHeight, MeasureSpec.EXACTLY));

		mBtnLeft.measure(MeasureSpec.makeMeasureSpec(mBtnLeftWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mBtnLeftHeight, MeasureSpec.EXACTLY));

		mBtnRight.measure(MeasureSpec.makeMeasureSpec(mBtnRightWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mBtnRightHeight, MeasureSpec.EXACTLY));

		// 因为Title是居中，所以需要给Title设置一固定宽度;
		mTitle.measure(MeasureSpec.makeMeasureSpec(mTitleWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mTitleHeight, MeasureSpec.EXACTLY));

		mContent.measure(MeasureSpec.makeMeasureSpec(mContentWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mContentHeight, MeasureSpec.EXACTLY));

		// The reported size comes from the stored view size, not from the incoming measure specs.
		setMeasuredDimension(mViewWidth, mViewHeight);
	}

	@Override
	public void addChildViews() {

	}

	@Override
	public void createChildViews(Context context) {

	}

	@Override
	public void createLayoutRects() {
		mTitleBgRect = new Rect();
		mBtnLeftRect = new Rect();
		mBtnRightRect = new Rect();
		mTitleRect = new Rect();
		mContentRect = new Rect();
	}

	@Override
	public void initChildViews(Context context) {

	}

	@Override
	public void initLayoutRects(boolean changed, int l, int t, int r, int b) {
		// 配置TitleBg layoutRect;
		mTitleBgRect.left = 0;
		mTitleBgRect.right = mTitleBgRect.left + mTitleBgWidth;
		mTitleBgRect.top = 0;
		mTitleBgRect.bottom = mTitleBgRect.top + mTitleBgHeight;

		// 配置BtnLeft layoutRect;
		mBtnLeftRect.left = mPadding;
		mBtnLeftRect.right = mBtnLeftRect.left + mBtnLeftWidth;
		// Centres the left button vertically in the strip, e.g. (100 - 60) / 2 = 20.
		mBtnLeftRect.top = mTitleBgRect.top + (mTitleBgHeight - mBtnLeftHeight) / 2;
		mBtnLeftRect.bottom = mBtnLeftRect.top + mBtnLeftHeight;

		// 配置BtnRight layoutRect;
		mBtnRightRect.right = mViewWidth - mPadding;
		// The right button is anchored one padding in from the right edge and extends leftward by
		// its own width.
		mBtnRightRect.left = mBtnRightRect.right - mBtnRightWidth;
		// The right button reuses the left button's top, so buttons of different heights line up
		// at the top rather than at the centre.
		mBtnRightRect.top = mBtnLeftRect.top;
		mBtnRightRect.bottom = mBtnRightRect.top + mBtnRightHeight;

		// 配置Title layoutRect;
		mTitleRect.left = (mViewWidth - mTitleWidth) / 2;
		mTitleRect.right = mTitleRect.left + mTitleWidth;
		mTitleRect.top = mTitleBgRect.top + (mTitleBgHeight - mTitleHeight) / 2;
		mTitleRect.bottom = mTitleRect.top + mTitleHeight;

		// 配置Content layoutRect;
		mContentRect.left = 0;
		mContentRect.right = mViewWidth;
		// Content starts exactly at the strip's bottom edge.
		mContentRect.top = mTitleBgRect.bottom;
		mContentRect.bottom = mContentRect.top + mContentHeight;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Children are placed from the precomputed rectangles; the l, t, r, b arguments are not
		// read here.
		mTitleBg.layout(mTitleBgRect.left, mTitleBgRect.top, mTitleBgRect.right, mTitleBgRect.bottom);
		mBtnLeft.layout(mBtnLeftRect.left, mBtnLeftRect.top, mBtnLeftRect.right, mBtnLeftRect.bottom);
		mBtnRight.layout(mBtnRightRect.left, mBtnRightRect.top, mBtnRightRect.right, mBtnRightRect.bottom);
		mTitle.layout(mTitleRect.left, mTitleRect.top, mTitleRect.right, mTitleRect.bottom);
		mContent.layout(mContentRect.left, mContentRect.top, mContentRect.right, mContentRect.bottom);
	}
}
