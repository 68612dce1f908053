/*
 * Shows a screen with a grid of related apps and a list of suggestion cards, both fetched from
 * WebService. onCreate computes the shared pixel sizes and the number of items per row, builds the
 * views, then calls getData. getData starts each request whose state is NONE, and results come
 * back through mWebListener, which routes them by service id to setQxFamilyApps or
 * setQxFamilySuggest. Those update mAppState and mSuggestionState and rebuild the item views, and
 * setStateViews turns the two states into loading, error or content visibility. Taps on every item
 * go through mOnClickListener, which acts on the view's tag.
 */
package com.bravovio.family;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysato.image.ImageLoader;
import com.sysato.web.WebListener;
import com.bravovio.family.model.FamilyApps;
import com.bravovio.family.model.Suggestions;

import java.util.concurrent.locks.ReentrantLock;

public class FamilyActivity extends Activity {
	
	/**
	 * Alpha for the back image while it is pressed, on the 0..0xFF scale that ImageUtils clamps
	 * to.
	 */
	private static final int BACK_BTN_CLICK_ALPHA = 0x7F;
	
	/**
	 * Cover ratio used until a suggestion bitmap has loaded; for example, a 720 px wide card gets
	 * a 720*282/640 = 317 px cover.
	 */
	private static final int IMAGE_DEFAULT_WIDTH = 640;
	private static final int IMAGE_DEFAULT_HEIGHT = 282;
	
	/**
	 * Compared with the status field of both responses; any other value, or a null result, counts
	 * as a failed load.
	 */
	private static final String STATUS_SUCCESS = "success";
	
	/**
	 * Request ids passed to WebService and handed back to onDataLoadFinished, so the two responses
	 * can be told apart.
	 */
	private static final int GET_FAMILY_APPS_APPS = 0;
	private static final int GET_FAMILY_APPS_SUGGESTIONS = 1;
	
	/**
	 * NONE means not yet requested or failed, so a retry will fetch it again; LOADING blocks a
	 * second request; FINISH means its views are built.
	 */
	private static final int DATA_STATE_NONE = 0;
	private static final int DATA_STATE_LOADING = 1;
	private static final int DATA_STATE_FINISH = 2;
	
	/**
	 * Pixel sizes shared by every instance; set only while sAppIconSize is still zero, so they
	 * keep the density from the first creation.
	 */
	private static int sMarginSide;
	private static int sMarginTop;
	private static int sPadding;
	private static int sAppIconSize;
	
	/**
	 * Recomputed from the screen width in each onCreate; used both to pad the app list to whole
	 * rows and to place items in rows.
	 */
	private static int sAppItemLineNum;
	
	/**
	 * Cached result of isPadSize, meaningful only once sIsInit is set.
	 */
	private static boolean sIsPadSize;
	
	/**
	 * Held while either result rebuilds its views, so the two rebuilds never overlap.
	 */
	private static final ReentrantLock sLock = new ReentrantLock();
	
	private LinearLayout mFamilyContainer;
	private FamilyAppGroupView mFamilyAppGroup;
	/**
	 * Kept so the next result can remove the old views first; null while none are shown.
	 */
	private AppItemView[] mAppItemViews;
	private SuggestionItemView[] mSuggestionItemViews;
	
	private ProgressBar mLoadingView;
	private TextView mLoadingText;
	private TextView mErrorText;
	
	private int mAppState = DATA_STATE_NONE;
	private int mSuggestionState = DATA_STATE_NONE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only the first onCreate converts the dp sizes to pixels; later ones reuse the static
		// values.
		if (sAppIconSize <= 0) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			sAppIconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64.0F, dm);
			sPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, dm);
			sMarginSide = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, dm);
			sMarginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, dm);
		}
		
		// Items per row follows the current screen width. For example, at density 2.0 the icon is
		// 128 px, padding 8 and margin 12, so an item is 128+16+24 = 168 px, and a 720 px width
		// gives 720/168 = 4 per row.
		sAppItemLineNum = getResources().getDisplayMetrics().widthPixels / (sAppIconSize + sPadding * 2 + sMarginSide * 2);
		
		setContentView(R.layout.qx_family_activity);
		
		mFamilyContainer = (LinearLayout) findViewById(R.id.ll_qx_family_container);
		
		// init appgroup view
		mFamilyAppGroup = new FamilyAppGroupView(FamilyActivity.this);
		// Index 0 keeps the app grid above the suggestion cards, which setSuggestions appends to
		// the same container.
		mFamilyContainer.addView(mFamilyAppGroup, 0);
		
		// bind loading, text view
		mLoadingView = (ProgressBar)findViewById(R.id.loading_view);
		mLoadingText = (TextView) findViewById(R.id.loading_text);
		mErrorText = (TextView) findViewById(R.id.error_text);
		
		// Tapping the error text retries; getData requests only the parts whose state fell back to
		// NONE.
		mErrorText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
		
		// bind back button
		ImageView iv = (ImageView) findViewById(R.id.iv_back_view);
		
		// The selector shows a faded copy of the back image while it is pressed.
		iv.setImageDrawable(ImageUtils.createSelector(this, R.drawable.qx_family_back_image, BACK_BTN_CLICK_ALPHA));
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		getData();
	}
	
	/**
	 * A part that already finished or is still loading is not requested again, so a retry after a
	 * partial failure fetches only the failed part. Both requests share mWebListener and differ
	 * only by the id passed in.
	 */
	private void getData() {
		
		if ( mAppState == DATA_STATE_NONE ) {
			mAppState = DATA_STATE_LOADING;
			
			WebService.getQxFamilyApps(getPackageName(), isPadSize(this), GET_FAMILY_APPS_APPS, mWebListener);
		}
		
		if ( mSuggestionState == DATA_STATE_NONE ) {
			mSuggestionState = DATA_STATE_LOADING;
			
			WebService.getQxFamilyAppsSuggestions(getPackageName(), isPadSize(this), GET_FAMILY_APPS_SUGGESTIONS, mWebListener);
		}
		
		// At least one state is LOADING after a fresh request, so this shows the spinner at once.
		setStateViews();
	}
	
	private void setStateViews() {
	
		// LOADING wins, so the error text stays hidden while one part is pending even if the other
		// failed; the error shows once nothing is pending and at least one part failed.
		if ( mAppState == DATA_STATE_LOADING || mSuggestionState == DATA_STATE_LOADING ) {
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingText.setVisibility(View.VISIBLE);
			mErrorText.setVisibility(View.GONE);
		} else if ( mAppState == DATA_STATE_NONE || mSuggestionState == DATA_STATE_NONE ) {
			mLoadingView.setVisibility(View.GONE);
			mLoadingText.setVisibility(View.GONE);
			mErrorText.setVisibility(View.VISIBLE);
		} else {
			mLoadingView.setVisibility(View.GONE);
			mLoadingText.setVisibility(View.GONE);
			mErrorText.setVisibility(View.GONE);
		}
	}
	
	private WebListener mWebListener = new WebListener() {

		@Override
		public void onDataLoadFinished(int service, Bundle values, Object result) {
			
			// The id picks the cast, so the result type must match the id used when the request
			// was started.
			if ( service == GET_FAMILY_APPS_APPS)
				FamilyActivity.this.setQxFamilyApps((FamilyApps)result);
			else if ( service == GET_FAMILY_APPS_SUGGESTIONS)
				FamilyActivity.this.setQxFamilySuggest((Suggestions)result);
		}
		
	};
	
	private void setQxFamilyApps(FamilyApps apps) {
		// Resetting to NONE shows the error text and lets a tap retry; any item views from an
		// earlier success stay on screen.
		if ( apps == null || !STATUS_SUCCESS.equals(apps.status)) {
			mAppState = DATA_STATE_NONE;
			setStateViews();
		} else {
			sLock.lock();
			setFamilyApps(apps);
			mAppState = DATA_STATE_FINISH;
			setStateViews();
			
			sLock.unlock();
			
		}
	}
	
	private void setQxFamilySuggest(Suggestions suggestions) {
		if ( suggestions == null || !STATUS_SUCCESS.equals(suggestions.status)) {
			mSuggestionState = DATA_STATE_NONE;
			setStateViews();
		} else {
			sLock.lock();
			setSuggestions(suggestions);
			mSuggestionState = DATA_STATE_FINISH;
			setStateViews();
			
			sLock.unlock();
			
		}
	}
	
	/**
	 * Removes the old item views from the grid, then pads the list with placeholders to fill whole
	 * rows. For example, 7 apps at 4 per row give (7+3)/4 = 2 rows and 8 views, the last one a
	 * placeholder.
	 */
	public void setFamilyApps(FamilyApps apps) {
		if ( mAppItemViews != null ) {
			for ( AppItemView itemView : mAppItemViews ) {
				mFamilyAppGroup.removeView(itemView);
			}
			
			mAppItemViews = null;
		}
		
		// An empty or null list leaves mAppItemViews null, so the grid measures to just its top
		// margin.
		if ( apps == null || apps.familyApp == null || apps.familyApp.length <= 0) {
		} else {
			final int appLen = apps.familyApp.length;
			final int line = (appLen + sAppItemLineNum - 1) / sAppItemLineNum;
			final int len = line * sAppItemLineNum;
			
			mAppItemViews = new AppItemView[len];
			
			// fill the last line with placeholder items
			for ( int i = 0; i < len; ++i ) {
				mAppItemViews[i] = new AppItemView(FamilyActivity.this);
				// Indices past the real apps get null, which setAppItem shows as a disabled
				// placeholder with no click action.
				mAppItemViews[i].setAppItem(i < appLen ? apps.familyApp[i] : null);
				
				mFamilyAppGroup.addView(mAppItemViews[i]);
			}
			
		}
		
		mFamilyAppGroup.requestLayout();
	}
	
	/**
	 * Removes the old cards from the container and appends one card per suggestion, below the grid
	 * added at index 0; an empty list leaves no cards.
	 */
	public void setSuggestions(Suggestions suggestions) {
		if ( mSuggestionItemViews != null ) {
			for ( SuggestionItemView itemView : mSuggestionItemViews) {
				mFamilyContainer.removeView(itemView);
			}
			
			mSuggestionItemViews = null;
		}
	 
		if ( suggestions == null || suggestions.suggestion == null || suggestions.suggestion.length <= 0) {
		} else {
			final int len = suggestions.suggestion.length;
			
			mSuggestionItemViews = new SuggestionItemView[len];
			
			for ( int i = 0; i < len; ++i ) {
				mSuggestionItemViews[i] = new SuggestionItemView(FamilyActivity.this);
				mSuggestionItemViews[i].setSuggestItem(suggestions.suggestion[i]);
				
				mFamilyContainer.addView(mSuggestionItemViews[i]);
			}
			
		}
		
		mFamilyContainer.requestLayout();
		
	}
	
	/**
	 * Places the app items in sAppItemLineNum columns, with every row as tall as the tallest item.
	 */
	private class FamilyAppGroupView extends ViewGroup {
		
		private int mWidth, mAppItemHeight;
		
		public FamilyAppGroupView(Context context) {
			super(context);
			
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			
			// Takes the given width whatever the mode; children are measured unconstrained and
			// report their own fixed size.
			mWidth = MeasureSpec.getSize(widthMeasureSpec);
			
			int height = 0;

			int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			
			if ( mAppItemViews != null ) {
				mAppItemHeight = 0;
				
				for ( AppItemView itemView : mAppItemViews ) {
					itemView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
					mAppItemHeight = Math.max(mAppItemHeight, itemView.getMeasuredHeight());
				}
				
				// Rows times row height; for example, 8 items at 4 per row with 100 px items give
				// 200 px, plus sMarginTop below.
				height += (mAppItemViews.length + sAppItemLineNum - 1) / sAppItemLineNum * mAppItemHeight;
			}
			
			setMeasuredDimension(mWidth, height + sMarginTop);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			
			final int width = mWidth;
			
			int top = 0;
			
			if ( mAppItemViews != null ) {
				int left, padding;
				
				final int appItemWidth = sAppIconSize + sPadding * 2 + sMarginSide * 2;
				
				// Splits the leftover width into equal gaps before, between and after the items.
				// For example, width 720 with 4 items of 168 px gives (720-672)/5 = 9 px per gap.
				padding = (width - sAppItemLineNum * appItemWidth) / (sAppItemLineNum + 1);
				
				// Each box starts sMarginSide after its gap, and the next item starts appItemWidth
				// + padding further right.
				left = padding + sMarginSide;
				
				final int len = mAppItemViews.length;
				
				for ( int i = 0; i < len; ++i ) {
					mAppItemViews[i].layout(left, top, left + appItemWidth, top + mAppItemHeight);
					
					// After the last column, move down one row and back to the first column.
					if ( (i % sAppItemLineNum) == sAppItemLineNum - 1) {
						top += mAppItemHeight;
						left = padding + sMarginSide;
					} else {
						left += appItemWidth + padding;
					}
				}
				
			}
		}
		
	}
	
	/**
	 * One grid cell with an icon above a title and a mask over both, sized only from the static
	 * icon and padding values.
	 */
	private class AppItemView extends ViewGroup {
		
		private ImageView mIcon;
		private TextView mTitle;
		private View mMask;
		
		private int mTextHeight;
		
		public AppItemView(Context context) {
			super(context);
			
			LayoutInflater.from(context).inflate(R.layout.qx_family_app_item, this);
			
			mIcon = (ImageView) findViewById(R.id.iv_icon);
			mTitle = (TextView) findViewById(R.id.tv_title);
			mMask = findViewById(R.id.v_mask);
		}
		
		/**
		 * null builds a placeholder. Otherwise the tag decides what a tap does: an installed
		 * package name launches that app, while the app object opens its URL or starts an install.
		 */
		public void setAppItem(FamilyApps.FamilyApp app) {
			if ( app == null ) {
				mTitle.setText(R.string.qx_family_stay_tuned);
				mTitle.setTextColor(getContext().getResources().getColor(R.color.qx_family_text_white_disable));
				
				mIcon.setImageResource(R.drawable.qx_family_default_app);
				
				setOnClickListener(null);
			} else {

				mTitle.setText(app.name);
				mTitle.setTextColor(getContext().getResources().getColor(R.color.qx_family_text_white));
				
				// Returns the first listed package found on the device, or null.
				final String packageName = checkExistApp(getContext(), app.package_names);
				
				// installed apps get the colored icon, others the gray one
				if ( packageName != null ) {
					setTag(packageName);
					ImageLoader.loadImage(app.icon_url, mIcon, R.drawable.qx_family_default_app);
				} else {
					setTag(app);
					ImageLoader.loadImage(app.icon_url_gray, mIcon, R.drawable.qx_family_default_app);
				}
				
				setOnClickListener(FamilyActivity.this.mOnClickListener);
			}
			
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			
			mTitle.measure(MeasureSpec.makeMeasureSpec(sAppIconSize + sPadding * 2, MeasureSpec.EXACTLY), 
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mTextHeight = mTitle.getMeasuredHeight();
			
			// For example, a 128 px icon with 8 px padding gives a cell 144 px wide, and its
			// height adds the title's measured height under the icon.
			setMeasuredDimension(sAppIconSize + sPadding * 2, sPadding * 2 + sAppIconSize + mTextHeight);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			
			// The icon is inset by sPadding on the top and sides; the title spans the full cell
			// width below it.
			mIcon.layout(sPadding, sPadding, sPadding + sAppIconSize, sPadding + sAppIconSize);
			mTitle.layout(0, sPadding + sAppIconSize, sPadding + sAppIconSize + sPadding, sPadding + sAppIconSize + mTextHeight);
			mMask.layout(0, 0, sPadding + sAppIconSize + sPadding, sPadding + sAppIconSize + mTextHeight  + sPadding);
		}
		
	}
	
	/**
	 * Full-width card with a cover image above a title, where the cover height follows the loaded
	 * bitmap's aspect ratio.
	 */
	private class SuggestionItemView extends ViewGroup {
		
		private ImageView mCover;
		private TextView mTitle;
		private View mMask;
		
		private int mWidth, mCoverHeight, mTextHeight;
		
		private int mImageWidth, mImageHeight;
		
		// remembers the loaded image size so the cover keeps its aspect ratio
		private ImageLoader.ImageDisplayer mImageDisplayer = new ImageLoader.ImageDisplayer() {

			@Override
			public void displayImage(Object load, Bitmap bm) {
				// A null bitmap keeps the previous size and image.
				if ( bm != null ) {
					mImageWidth = bm.getWidth();
					mImageHeight = bm.getHeight();
					((ImageView)load).setImageBitmap(bm);
				}
			}

			@Override
			public void displayImage(Object load, int id) {
				// A resource fallback clears the size, so onMeasure uses the default ratio.
				mImageWidth = 0;
				mImageHeight = 0;
				((ImageView)load).setImageResource(id);				
			}
			
		};
		
		public SuggestionItemView(Context context) {
			super(context);
			
			LayoutInflater.from(context).inflate(R.layout.qx_family_suggestion_item, this);
			
			mCover = (ImageView) findViewById(R.id.iv_icon);
			mTitle = (TextView) findViewById(R.id.tv_title);
			mMask = findViewById(R.id.v_mask);
		}
		
		public void setSuggestItem(Suggestions.Suggestion suggestion) {
			
			mTitle.setText(getString(R.string.qx_family_detail, suggestion.name, suggestion.description));
			
			// Passes mImageDisplayer so the loaded bitmap's size is recorded for onMeasure.
			ImageLoader.loadImage(suggestion.image_url, mImageDisplayer, mCover, R.drawable.qx_family_default_suggestion);
			
			setTag(suggestion);
			
			setOnClickListener(FamilyActivity.this.mOnClickListener);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			
			mWidth = MeasureSpec.getSize(widthMeasureSpec);
			
			if ( mImageWidth > 0 && mImageHeight > 0) {
				// For example, a 720 px width with a 1000x500 bitmap gives a 360 px cover.
				mCoverHeight = mWidth * mImageHeight / mImageWidth;
			} else {
				mCoverHeight = mWidth * IMAGE_DEFAULT_HEIGHT / IMAGE_DEFAULT_WIDTH;
			}
			
			mTitle.measure(MeasureSpec.makeMeasureSpec(mWidth - sPadding * 2, MeasureSpec.EXACTLY), 
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mTextHeight = mTitle.getMeasuredHeight();
			
			// Height is the top margin, padding above the cover, padding between cover and title,
			// and padding under the title, plus the cover and the text.
			setMeasuredDimension(mWidth, sPadding * 3 + mCoverHeight + mTextHeight + sMarginTop);
			
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			
			// The top margin separates each card from the view above it.
			int top = sMarginTop;
			
			mCover.layout(0, top + sPadding, mWidth, top + sPadding + mCoverHeight);
			mTitle.layout(sPadding, top + sPadding * 2 + mCoverHeight, mWidth - sPadding, top + sPadding * 2 + mCoverHeight + mTextHeight);
			mMask.layout(0, top + sPadding, mWidth, top + sPadding * 2  + mCoverHeight + mTextHeight);
		}
		
	}
	
	/**
	 * App and suggestion objects open their click_url when md5 is empty, and otherwise go to
	 * ApkUtils.installApp with the URL, md5 and name. A String tag is an installed package name.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			
			if ( tag instanceof FamilyApps.FamilyApp ) {
			
                final FamilyApps.FamilyApp app = (FamilyApps.FamilyApp) tag;
                if (TextUtils.isEmpty(app.md5)) {
                	startUrlActivity(app.click_url);
				}else {
					ApkUtils.installApp(FamilyActivity.this, app.click_url, app.md5, app.name);
				}
				
			} else if ( tag instanceof Suggestions.Suggestion) {
				
				Suggestions.Suggestion sug = (Suggestions.Suggestion) tag;
				if (TextUtils.isEmpty(sug.md5)) {
	                 startUrlActivity(sug.click_url);
				}else {
					ApkUtils.installApp(FamilyActivity.this, sug.click_url, sug.md5, sug.name);
				}
			} else if ( tag instanceof String) {
				
				
				// If there is no launch intent for the package, the tap does nothing.
				final Intent intent = getPackageManager().getLaunchIntentForPackage((String) tag);
				
				// tapping the current app just closes this screen
				if ( tag == null || tag.equals(getAppPackageName()))
					finish();
				else if ( intent != null )
					startActivity(intent);
			}
		}
		
	};
	
	/**
	 * Opens the URL with ACTION_VIEW; an empty URL does nothing, and any exception, such as there
	 * being no handler, is swallowed.
	 */
	private void startUrlActivity(String url) {
		
		if (!TextUtils.isEmpty(url)) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * Reads the package name back through PackageManager and returns null if the lookup fails.
	 */
	private String getAppPackageName() {
		String packageName = null;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			packageName = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packageName;
	}
	
	/**
	 * True when PackageManager knows the package; the flag also matches packages that were
	 * uninstalled but kept their data. A null or empty name gives false.
	 */
	private static boolean checkApp(Context context, String packageName) {
		boolean result = false;
		
		if ( packageName != null && !"".equals(packageName)) {
			try {
				context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				result = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
			
		}
		
		return result;
	}
	
	/**
	 * The first name found on the device, in list order, wins; an empty array gives null.
	 */
	private static String checkExistApp(Context context, String[] packageNames) {
		for ( String packageName : packageNames ) {
			if ( checkApp(context, packageName) )
				return packageName;
		}
		return null;
	}
	
	/**
	 * Set on the first isPadSize call, so the diagonal is computed once per process.
	 */
	private static boolean sIsInit = false;
	
	// screens with a diagonal above 5 inches count as pads
	private static boolean isPadSize(final Activity context) {
		if ( !sIsInit ) {
			sIsInit = true;
			
			final DisplayMetrics dm = context.getResources().getDisplayMetrics();
			
			final int width = dm.widthPixels;
			final int height = dm.heightPixels;
			
			final int densityDPI = dm.densityDpi;
			
			// Pixel diagonal over densityDpi gives inches; for example, 1080x1920 at 480 dpi gives
			// 2203/480 = 4.6, so it is not a pad.
			sIsPadSize = Math.sqrt(width * width + height * height) / densityDPI > 5;
		}
		
		return sIsPadSize;
	}
	
}
