/*
 * Effect picker item (music or filter) that takes its size from the screen and from the bounds of
 * bundled drawables, then places its children by hand. The constructor decodes only image sizes,
 * scales them by density/2 and stores fixed measure specs, which onMeasure uses instead of the
 * parent's. bgFilter is added in the constructor, so it is child 0 before any inflated children.
 * onLayout and setChioce then address children 1 and 2, and child 2 must be a TextView.
 */
package com.sysato.videoeditor.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysato.videoeditor.R;
import com.sysato.videoeditor.po.POThemeSingle;
import com.sysato.videoeditor.util.CommonUtil;

/**
 * @name FilterRelativeLayout
 * @description 特效(音乐，滤镜)项布局
 * 
 */
public class FilterRelativeLayout extends RelativeLayout {

	// 是否选中标识
	private boolean isChioce = false;

	// 顶部按钮高度
	private int topHeight;

	/**
	 * Scaled height of the music button drawable; onLayout uses it as the lowest acceptable top
	 * for the filter image.
	 */
	private int musicBtnHeight;

	/**
	 * Built once in the constructor and reused on every measure pass, so the item never adapts to
	 * its parent.
	 */
	private int widthMeasureSpec;
	private int heightMeasureSpec;

	/**
	 * Horizontal bounds of child 1, centred within the item when the item is wider than the circle
	 * image.
	 */
	private int left;
	private int right;

	private ImageView bgFilter;

	private int index;

	// 主题属性
	private POThemeSingle theme;

	public FilterRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// inJustDecodeBounds fills only outWidth/outHeight. The same options object is reused for
		// three decodes, and each decode overwrites the previous size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.common_button_default, options);
		// Density 3.0 and an 80 px tall drawable give ceil(80 * 1.5) = 120.
		topHeight = (int) Math.ceil(options.outHeight * (CommonUtil.ObtainResolution().density / 2.0));

		BitmapFactory.decodeResource(getResources(), R.drawable.filter_music_default,
				options);
		musicBtnHeight = (int) Math.ceil(options.outHeight * (CommonUtil.ObtainResolution().density / 2.0));

		BitmapFactory.decodeResource(getResources(), R.drawable.filter_circle, options);

		// Item width is the larger of a quarter of the screen width and the scaled circle width.
		// For example, 1080/4 = 270 against ceil(160 * 1.5) = 240 gives 270.
		int minWidth = CommonUtil.ObtainResolution().widthPixels / 4;
		int maxWidth = (int) Math.ceil(options.outWidth * (CommonUtil.ObtainResolution().density / 2.0));
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(minWidth > maxWidth ? minWidth : maxWidth,
				MeasureSpec.EXACTLY);
		// Height is screen height minus screen width minus the top button height, e.g. 1920 - 1080
		// - 120 = 720.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(CommonUtil.ObtainResolution().heightPixels
				- CommonUtil.ObtainResolution().widthPixels - topHeight,
				MeasureSpec.EXACTLY);

		// The gap is halved with integer division: (270 - 240) / 2 gives left 15 and right 255.
		// When the circle is wider, left is 0 and child 1 spans the circle width.
		left = minWidth > maxWidth ? (int) Math.ceil((minWidth - maxWidth) / 2) : 0;
		right = left + maxWidth;

		bgFilter = new ImageView(getContext());
		bgFilter.setBackgroundResource(R.drawable.filter_circle_bg);
		addView(bgFilter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The incoming specs are ignored; the stored exact specs always win.
		super.onMeasure(this.widthMeasureSpec, this.heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 滤镜图的top
		int top = (MeasureSpec.getSize(heightMeasureSpec) - (int) Math.ceil(185 * (CommonUtil.ObtainResolution().density / 2.0))) / 2;
		// 如果不大于音乐按钮的高度
		if (top <= musicBtnHeight) {
			// Filter top is half of (item height minus 185 scaled units). With 720 and ceil(185 *
			// 1.5) = 278 that is 221. If that is no lower than musicBtnHeight, the top moves to
			// musicBtnHeight minus 27 scaled units.
			top = musicBtnHeight - (int) Math.ceil(27 * (CommonUtil.ObtainResolution().density / 2.0));
		}
		// Child 1 runs from top down to the full measured height, between left and right.
		getChildAt(1).layout(left, top, right, MeasureSpec.getSize(heightMeasureSpec));
		// The label starts 182 scaled units below the filter top, spans the full item width and
		// ends at the item's own height (b - t).
		getChildAt(2).layout(0, (int) Math.ceil(182 * (CommonUtil.ObtainResolution().density / 2.0)) + top, MeasureSpec.getSize(widthMeasureSpec), b - t);
		
		// The unselected background fills the full width from the filter top down.
		bgFilter.layout(0, top, MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	/**
	 * Selection changes only visuals. INVISIBLE hides bgFilter but keeps its space, so layout does
	 * not shift. The label colour flips between black and white to suit the background.
	 */
	public void setChioce(boolean isChioce) {
		this.isChioce = isChioce;
		if (this.isChioce) {
			this.setBackgroundResource(R.drawable.filter_circle_chioce_bg);
			bgFilter.setVisibility(View.INVISIBLE);
			((TextView) getChildAt(2)).setTextColor(0xff000000);
		} else {
			bgFilter.setVisibility(View.VISIBLE);
			// Clearing the item's own background lets bgFilter show through when unselected.
			this.setBackgroundDrawable(null);
			((TextView) getChildAt(2)).setTextColor(0xffffffff);
		}
	}

	/**
	 * @return the theme
	 */
	public POThemeSingle getTheme() {
		return theme;
	}

	/**
	 * @param theme
	 *            the theme to set
	 */
	public void setTheme(POThemeSingle theme) {
		this.theme = theme;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @param index
	 *            the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}
}
