/*
 * Avatar widget that clips a bitmap to a rounded square and can show a frame image around it. The
 * public iv_HeadImageCover's visibility selects the mode. When it is VISIBLE, the widget takes the
 * frame drawable's scaled size and the picture sits at a fixed inset. In any other state the
 * widget shrinks to the picture plus a left margin, and the picture sits at the origin. The frame
 * is added first, so the picture draws above it. The input bitmap is not recycled.
 */
package com.sysato.videoeditor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sysato.videoeditor.R;
import com.sysato.videoeditor.util.CommonUtil;

/**
 * 头像
 * 
 */
public class HeadImageView extends FrameLayout {

	/**
	 * Captured at construction; all scaled sizes below derive from it.
	 */
	private float density = CommonUtil.ObtainResolution().density;

	// 头像框和头 像素头像
	private ImageView iv_HeadImage;
	/**
	 * Public so callers can change its visibility, which onMeasure and onLayout check to choose
	 * between framed and bare sizing.
	 */
	public ImageView iv_HeadImageCover;

	// 控件高宽
	private int widgetWidth;
	private int widgetHeight;

	// 头像图片宽度
	private int headImageWidth;

	// 图标左上角X Y坐标
	private int headImageX;
	private int headImageY;

	public HeadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initChildView();
	}

	/**
	 * Code-only constructor; HomeItem creates its avatar this way.
	 */
	public HeadImageView(Context context) {
		super(context);
		initChildView();
	}

	private void initChildView() {

		// 头像框
		iv_HeadImageCover = new ImageView(getContext());
		// Added before the picture, so the frame is drawn underneath it.
		addView(iv_HeadImageCover);

		// 头像圆形底图
		iv_HeadImage = new ImageView(getContext());
		iv_HeadImage.setBackgroundDrawable(null);
		iv_HeadImage.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(iv_HeadImage);

		// 计算高宽
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Only the frame's bounds are decoded; they set the framed widget size.
		BitmapFactory.decodeResource(getResources(), R.drawable.common_headimage_cover, options);
		widgetWidth = (int) Math.ceil(options.outWidth * (this.density / 2.0));
		widgetHeight = (int) Math.ceil(options.outHeight * (this.density / 2.0));

		// At density 3.0 the picture is ceil(91.5) = 92 square, inset to x ceil(37.5) = 38 and y
		// 30.
		headImageWidth = (int) Math.ceil(61 * (this.density / 2.0));
		headImageX = (int) Math.ceil(25 * (this.density / 2.0));
		headImageY = (int) Math.ceil(20 * (this.density / 2.0));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Any state other than VISIBLE (INVISIBLE or GONE) takes the bare branch.
		if (iv_HeadImageCover.getVisibility() == VISIBLE) {
			super.onMeasure(MeasureSpec.makeMeasureSpec(widgetWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(widgetHeight, MeasureSpec.EXACTLY));

			iv_HeadImage.measure(MeasureSpec.makeMeasureSpec(headImageWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(headImageWidth, MeasureSpec.EXACTLY));

			iv_HeadImageCover.measure(MeasureSpec.makeMeasureSpec(widgetWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(widgetHeight, MeasureSpec.EXACTLY));
			// The frame gets its drawable only when measured in framed mode.
			iv_HeadImageCover.setImageResource(R.drawable.common_headimage_cover);
		} else {
			// Bare mode sizes the widget to (picture width + x inset) by picture width, e.g. 130
			// by 92 at density 3.0. The frame child is left unmeasured.
			super.onMeasure(MeasureSpec.makeMeasureSpec(headImageWidth + headImageX, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(headImageWidth, MeasureSpec.EXACTLY));
			iv_HeadImage.measure(MeasureSpec.makeMeasureSpec(headImageWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(headImageWidth, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (iv_HeadImageCover.getVisibility() == VISIBLE) {
			// Framed mode places the picture at the fixed inset inside the frame.
			iv_HeadImage.layout(headImageX, headImageY, headImageX + headImageWidth, headImageY + headImageWidth);
		} else {
			// Bare mode pins the picture to the top-left corner, leaving the extra width empty on
			// the right.
			iv_HeadImage.layout(0, 0, headImageWidth, headImageWidth);
		}
	}

	/**
	 * 设置标题图片
	 * 
	 * @param bm
	 */
	public void setImageBitmap(Bitmap bm) {
		// Null input gives null, which clears the picture.
		Bitmap bitmap = convertImage(bm);
		iv_HeadImage.setImageBitmap(bitmap);
	}

	/**
	 * 转换成圆形图
	 * 
	 * @param bitmap
	 * @return
	 */
	private Bitmap convertImage(Bitmap bitmap) {

		// Returns early, so no output bitmap is allocated for null input.
		if (bitmap == null) {
			return null;
		}

		// Output is a headImageWidth square whatever the source size; the source is stretched to
		// fill it.
		int width = headImageWidth;
		int height = width;

		// 输出同样大小图片
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		// 画笔
		Canvas canvas = new Canvas(output);
		Paint mPaint = new Paint();
		Rect mRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect mRoundRect = new Rect(0, 0, width, height);
		RectF mRectF = new RectF(mRoundRect);

		// Radius (92 - 8) / 2 = 42 against a half side of 46, giving a near circle.
		int roundPx = (width - 8) / 2;

		// 开启抗锯齿
		mPaint.setAntiAlias(true);

		// 先填充整个区域
		canvas.drawARGB(0, 0, 0, 0);

		// 在矩形上画圆角
		mPaint.setColor(0xff424242);
		// Opaque mask; SRC_IN keeps source pixels only where this shape has alpha.
		canvas.drawRoundRect(mRectF, roundPx, roundPx, mPaint);

		// 取交集
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// 画原头像bitmap
		canvas.drawBitmap(bitmap, mRect, mRoundRect, mPaint);
		// The input bitmap stays owned by the caller.
		return output;
	}
}
