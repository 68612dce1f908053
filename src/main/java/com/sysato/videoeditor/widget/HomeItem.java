/*
 * Home list cell that lays out a cover background, a square video cover, an avatar and a one-line
 * title. Each child's bounds are computed once in initChildView and written directly with
 * setLeft/Top/Right/Bottom. onMeasure gives each child an exact size matching those bounds, and
 * onLayout replays the stored bounds. The cell is half the screen wide, and its height follows
 * from the avatar position plus the title height. All drawable sizes and offsets pass through
 * measure(), which scales by density/2.
 */
package com.sysato.videoeditor.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.videoeditor.R;
import com.sysato.videoeditor.util.CommonUtil;

/**
 * Description: 首页列表,子项容器控件
 * 
 */
public class HomeItem extends ViewGroup {

	// 视频封面背景
	private ImageView iv_CoverBg;
	// 视频封面
	public ImageView iv_Cover;

	// 头像项
	public HeadImageView headImageView;

	// 文本视图
	public TextView tv_VideoTitle;

	// 背景图高宽
	int bgWidth;
	/**
	 * bgWidth is the background drawable's scaled width, capped at widgetWidth so it fits in half
	 * the screen.
	 */
	int bgHeight;

	// 封面高宽
	int coverWidth;
	/**
	 * Square cover size, inset inside the background.
	 */
	int coverHeight;

	// 标题高度
	int textHeight;

	// 控件高宽(默认)
	int widgetHeight;

	/**
	 * Width spec of the cell: half the screen width, e.g. 540 on a 1080 px screen.
	 */
	private int screenWidth = CommonUtil.ObtainResolution().widthPixels;
	private int widgetWidth = screenWidth / 2;
	@SuppressWarnings("unused")
	private float density = CommonUtil.ObtainResolution().density;

	// 头像图片宽高
	int headImageWidth;
	int headImageHeight;

	public HomeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initChildView();
	}

	/**
	 * 初始化子项
	 */
	private void initChildView() {

		// Bounds-only decode; the options object is reused for the avatar frame below.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.home_listitem_bg, options);

		// At density 3.0 a 330 px drawable scales to 495, which stays under 540. The left inset is
		// then (540 - 495) / 2 = 22.
		bgWidth = measure(options.outWidth) > widgetWidth ? widgetWidth : measure(options.outWidth);
		bgHeight = measure(options.outHeight);

		// 视频封面背景图
		iv_CoverBg = new ImageView(getContext());
		iv_CoverBg.setImageResource(R.drawable.home_listitem_bg);
		iv_CoverBg.setBackgroundDrawable(null);
		// Bounds are set directly rather than through layout params; onLayout relies on these
		// exact values.
		iv_CoverBg.setLeft((widgetWidth - bgWidth) / 2);
		iv_CoverBg.setTop(0);
		iv_CoverBg.setRight(iv_CoverBg.getLeft() + bgWidth);
		iv_CoverBg.setBottom(bgHeight);
		addView(iv_CoverBg);

		// 视频封面
		iv_Cover = new ImageView(getContext());
		iv_Cover.setBackgroundDrawable(null);
		// At density 3.0 the cover is ceil(445.5) = 446 square, inset 11 from the background's
		// left edge and 17 from the top.
		coverWidth = measure(297);
		coverHeight = coverWidth;
		iv_Cover.setLeft(measure(7) + (widgetWidth - bgWidth) / 2);
		iv_Cover.setTop(measure(11));
		iv_Cover.setRight(iv_Cover.getLeft() + coverWidth);
		iv_Cover.setBottom(iv_Cover.getTop() + coverHeight);
		addView(iv_Cover);

		// 创建头像层
		headImageView = new HeadImageView(getContext());

		BitmapFactory.decodeResource(getResources(), R.drawable.common_headimage_cover, options);
		headImageWidth = measure(options.outWidth);
		headImageHeight = measure(options.outHeight);
		// Unary minus binds before >>, so this is a floor division of the negative width by 32. A
		// width of 150 gives -5, placing the avatar just past the cell's left edge.
		headImageView.setLeft(-headImageWidth >> 5);
		// headImageHeight / 5 * 4 truncates before multiplying: a height of 130 gives 104. The
		// avatar therefore overlaps the bottom of the background by about four fifths of its
		// height.
		headImageView.setTop(bgHeight - headImageHeight / 5 * 4);
		headImageView.setRight(headImageView.getLeft() + headImageWidth);
		headImageView.setBottom(headImageView.getTop() + headImageHeight);
		addView(headImageView);

		// 创建标题
		tv_VideoTitle = new TextView(getContext());
		tv_VideoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getContext().getResources().getDimension(R.dimen.text_group_size));
		tv_VideoTitle.setTextColor(0xffffffff);
		tv_VideoTitle.setLines(1);
		tv_VideoTitle.setEllipsize(TextUtils.TruncateAt.END);

		Paint.FontMetrics fm = tv_VideoTitle.getPaint().getFontMetrics();
		// Line height is the font's descent minus ascent, rounded up, plus 4 scaled pixels of
		// padding.
		textHeight = (int) (Math.ceil(fm.descent - fm.ascent) + measure(4));

		tv_VideoTitle.setLeft(iv_Cover.getLeft());
		// The title starts one seventh of the avatar height above the avatar's bottom, so it tucks
		// under the avatar.
		tv_VideoTitle.setTop(headImageView.getBottom() - headImageHeight / 7);
		tv_VideoTitle.setRight(tv_VideoTitle.getLeft() + bgWidth);
		tv_VideoTitle.setBottom(tv_VideoTitle.getTop() + textHeight);
		addView(tv_VideoTitle);

		// Cell height runs to the avatar's bottom plus one title height, which covers the title's
		// bottom edge as well.
		widgetHeight = headImageView.getTop() + headImageHeight + textHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Exact sizes match the bounds set in initChildView, so the replayed layout fits the
		// measured sizes.
		iv_CoverBg.measure(MeasureSpec.makeMeasureSpec(bgWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(bgHeight, MeasureSpec.EXACTLY));

		iv_Cover.measure(MeasureSpec.makeMeasureSpec(coverWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(coverHeight, MeasureSpec.EXACTLY));

		// The parent's specs are passed through, but HeadImageView.onMeasure ignores them and
		// chooses its own size.
		headImageView.measure(widthMeasureSpec, heightMeasureSpec);

		tv_VideoTitle.measure(MeasureSpec.makeMeasureSpec(bgWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.EXACTLY));

		// The cell's own size is fixed at half the screen width by widgetHeight, regardless of the
		// parent.
		super.onMeasure(MeasureSpec.makeMeasureSpec(widgetWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(widgetHeight, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Incoming bounds are ignored. Calling layout with each child's stored bounds also runs
		// that child's own onLayout, which HeadImageView needs to place its picture.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(getChildAt(i).getLeft(), getChildAt(i).getTop(), getChildAt(i).getRight(),
					getChildAt(i).getBottom());
		}
	}

	/**
	 * 根据屏幕密度转换像素值
	 * 
	 * @param pixels
	 * @return
	 */
	private int measure(int pixels) {
		// Scales a base-size pixel value by density/2 and rounds up, e.g. 7 at density 3.0 gives
		// ceil(10.5) = 11. It overloads View.measure by arity only.
		return (int) Math.ceil(pixels * (CommonUtil.ObtainResolution().density / 2.0));
	}
}
