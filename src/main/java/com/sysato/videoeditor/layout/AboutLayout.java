/*
 * Lays out an about screen by hand: the children come from an inflated layout, each is measured
 * once at its natural size, and fixed rectangles stack them in a centered column with the web site
 * image pinned to the bottom. initMeasureParameters must run before onMeasure, which forces each
 * child to the cached size, and createLayoutRects before initLayoutRects, which fills the
 * rectangles that onLayout applies. The group's own size is mViewWidth by mViewHeight from the
 * base class.
 */
package com.sysato.videoeditor.layout;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.videoeditor.R;
import com.sysato.videoeditor.widget.ManualViewGroup;

public class AboutLayout extends ManualViewGroup {

	/**
	 * Vertical spacing unit, copied from mPaddingLarge in initMeasureParameters.
	 */
	private int mPadding;
	
	public ImageView mIcon;
	public TextView mVersion;
	public TextView mUpdate;
	public TextView mMail;
	public TextView mCleanCache;
	public ImageView mWebSite;
	
	private int mIconWidth;
	private int mIconHeight;

	private Rect mIconRect;

	private int mVersionWidth;
	private int mVersionHeight;

	public Rect mVersionRect;

	private int mUpdateWidth;
	private int mUpdateHeight;

	private Rect mUpdateRect;

	private int mMailWidth;
	private int mMailHeight;

	private Rect mMailRect;

	private int mCleanCacheWidth;
	private int mCleanCacheHeight;

	private Rect mCleanCacheRect;

	private int mWebSiteWidth;
	private int mWebSiteHeight;

	private Rect mWebSiteRect;


	/**
	 * Inflating into this adds the children from about_layout directly, so the lookups below find
	 * them; each id must name a view of the cast type or the cast throws.
	 */
	public AboutLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.about_layout, this);
        mIcon = (ImageView) findViewById(R.id.icon);
        mVersion = (TextView) findViewById(R.id.version);
        mUpdate = (TextView) findViewById(R.id.update);
        mMail = (TextView) findViewById(R.id.mail);
        mCleanCache = (TextView) findViewById(R.id.clean_cache);
        mWebSite = (ImageView) findViewById(R.id.web_site);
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
		
		// In UNSPECIFIED mode the size argument is ignored, so each child reports the size it
		// wants without limits; those sizes are cached for onMeasure and the rectangle math.
		mIcon.measure(MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));
		mIconWidth = mIcon.getMeasuredWidth();
		mIconHeight = mIcon.getMeasuredHeight();

		mVersion.measure(MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));
		mVersionWidth = mVersion.getMeasuredWidth();
		mVersionHeight = mVersion.getMeasuredHeight();

		mUpdate.measure(MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));
		mUpdateWidth = mUpdate.getMeasuredWidth();
		mUpdateHeight = mUpdate.getMeasuredHeight();

		mMail.measure(MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));
		mMailWidth = mMail.getMeasuredWidth();
		mMailHeight = mMail.getMeasuredHeight();

		mCleanCache.measure(MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));
		mCleanCacheWidth = mCleanCache.getMeasuredWidth();
		mCleanCacheHeight = mCleanCache.getMeasuredHeight();

		mWebSite.measure(MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));
		mWebSiteWidth = mWebSite.getMeasuredWidth();
		mWebSiteHeight = mWebSite.getMeasuredHeight();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Measuring again with EXACTLY pins each child to the size cached in
		// initMeasureParameters, whatever spec the parent passes.
		mIcon.measure(MeasureSpec.makeMeasureSpec(mIconWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mIconHeight, MeasureSpec.EXACTLY));
		mVersion.measure(MeasureSpec.makeMeasureSpec(mVersionWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mVersionHeight, MeasureSpec.EXACTLY));
		mUpdate.measure(MeasureSpec.makeMeasureSpec(mUpdateWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mUpdateHeight, MeasureSpec.EXACTLY));
		mMail.measure(MeasureSpec.makeMeasureSpec(mMailWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mMailHeight, MeasureSpec.EXACTLY));
		mCleanCache.measure(MeasureSpec.makeMeasureSpec(mCleanCacheWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mCleanCacheHeight, MeasureSpec.EXACTLY));
		mWebSite.measure(MeasureSpec.makeMeasureSpec(mWebSiteWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mWebSiteHeight, MeasureSpec.EXACTLY));
		
		// The group reports mViewWidth by mViewHeight regardless of the specs it was given.
		setMeasuredDimension(mViewWidth, mViewHeight);
	}
	
	@Override
	public void createLayoutRects() {
		// The rectangles are allocated here once; initLayoutRects writes into them and throws if
		// this has not run first.
		mIconRect = new Rect();
		mVersionRect = new Rect();
		mUpdateRect = new Rect();
		mMailRect = new Rect();
		mCleanCacheRect = new Rect();
		mWebSiteRect = new Rect();
	}
	
	@Override
	public void initLayoutRects(boolean changed, int l, int t, int r, int b) {
		
		// The icon's top margin equals its side margin
		mIconRect.left = (mViewWidth - mIconWidth) / 2;
		mIconRect.right = mIconRect.left + mIconWidth;
		// With a 720 wide view and a 240 by 240 icon, left and top are both 240 and the icon ends
		// at 480.
		mIconRect.top = mIconRect.left;
		mIconRect.bottom = mIconRect.top + mIconHeight;
		
		mVersionRect.left = (mViewWidth - mVersionWidth) / 2;
		mVersionRect.right = mVersionRect.left + mVersionWidth;
		// The version text is centered in a gap as tall as the icon's side margin: with that
		// margin 240 and a text height of 40 it starts at 480 + 100 = 580.
		mVersionRect.top = mIconRect.bottom + (mIconRect.left - mVersionHeight) / 2;
		mVersionRect.bottom = mVersionRect.top + mVersionHeight;
		
		mUpdateRect.left = (mViewWidth - mUpdateWidth) / 2;
		mUpdateRect.right = mUpdateRect.left + mUpdateWidth;
		// The update line starts a full side margin below the icon, at 720 in that example, just
		// past the gap that holds the version.
		mUpdateRect.top = mIconRect.bottom + mIconRect.left;
		mUpdateRect.bottom = mUpdateRect.top + mUpdateHeight;
		
		mCleanCacheRect.left = (mViewWidth - mCleanCacheWidth) / 2;
		mCleanCacheRect.right = mCleanCacheRect.left + mCleanCacheWidth;
		mCleanCacheRect.top = mUpdateRect.bottom + mPadding;
		mCleanCacheRect.bottom = mCleanCacheRect.top + mCleanCacheHeight;
		
		// Clean cache is placed before mail, one padding below update, because mail's top is taken
		// from clean cache's bottom plus two paddings.
		mMailRect.left = (mViewWidth - mMailWidth) / 2;
		mMailRect.right = mMailRect.left + mMailWidth;
		mMailRect.top = mCleanCacheRect.bottom + 2 * mPadding;
		mMailRect.bottom = mMailRect.top + mMailHeight;
		
		mWebSiteRect.left = (mViewWidth - mWebSiteWidth) / 2;
		mWebSiteRect.right = mWebSiteRect.left + mWebSiteWidth;
		// The web site image is placed from the bottom, one padding above the view's bottom edge,
		// independent of the rows above it.
		mWebSiteRect.bottom = mViewHeight - mPadding;
		mWebSiteRect.top = mWebSiteRect.bottom - mWebSiteHeight;
	}

	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed only from the precomputed rects; the l, t, r and b arguments go no
        // further than the base call.
        super.onLayout(changed, l, t, r, b);

        mIcon.layout(mIconRect.left, mIconRect.top, mIconRect.right, mIconRect.bottom);
        mVersion.layout(mVersionRect.left, mVersionRect.top, mVersionRect.right, mVersionRect.bottom);
        mUpdate.layout(mUpdateRect.left, mUpdateRect.top, mUpdateRect.right, mUpdateRect.bottom);
        mMail.layout(mMailRect.left, mMailRect.top, mMailRect.right, mMailRect.bottom);
        mCleanCache.layout(mCleanCacheRect.left, mCleanCacheRect.top, mCleanCacheRect.right, mCleanCacheRect.bottom);
        mWebSite.layout(mWebSiteRect.left, mWebSiteRect.top, mWebSiteRect.right, mWebSiteRect.bottom);
    }
}
