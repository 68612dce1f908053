/*
 * Shows a picture clipped to a rounded, nearly circular square, with a cover image the size of
 * filter_circle on top. All sizes come from the circle drawable's bounds and fixed offsets, scaled
 * by density/2. onMeasure forces those sizes on the frame and both children. onLayout moves the
 * picture to a fixed offset while the cover keeps FrameLayout's placement. setImageBitmap passes
 * its input through convertImage, which recycles the bitmap it is given.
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
 * @name: FilterThemeImage
 * @description: 音乐标题图
 * 
 */
public class FilterThemeImage extends FrameLayout {

	/**
	 * Read once per instance; every scaled size below derives from it.
	 */
	private float density = CommonUtil.ObtainResolution().density;

	// 音乐图标题
	private ImageView iv_HeadImage;
	private ImageView iv_HeadImageCover;

	// 控件高宽
	private int widgetWidth;
	private int widgetHeight;

	// 标题图宽高
	private int headImageWidth;

	// 图标左上角X Y坐标
	private int headImageX;
	private int headImageY;

	public FilterThemeImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initChildView();
	}

	private void initChildView() {

		// 标题图
		iv_HeadImage = new ImageView(getContext());
		iv_HeadImage.setBackgroundDrawable(null);
		iv_HeadImage.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(iv_HeadImage);

		// 标题图遮罩图
		iv_HeadImageCover = new ImageView(getContext());
		// Added after iv_HeadImage, so FrameLayout draws the cover over the picture.
		addView(iv_HeadImageCover);

		// 计算高宽
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only bounds are decoded; no pixels are loaded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.filter_circle, options);
		widgetWidth = (int) Math.ceil(options.outWidth * (this.density / 2.0));
		widgetHeight = (int) Math.ceil(options.outHeight * (this.density / 2.0));

		// At density 3.0 the picture is ceil(110 * 1.5) = 165 square, offset to x 30 and y
		// ceil(55.5) = 56.
		headImageWidth = (int) Math.ceil(110 * (this.density / 2.0));
		headImageX = (int) Math.ceil(20 * (this.density / 2.0));
		headImageY = (int) Math.ceil(37 * (this.density / 2.0));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Parent specs are ignored; the frame always takes the circle's scaled size.
		super.onMeasure(MeasureSpec.makeMeasureSpec(widgetWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(widgetHeight, MeasureSpec.EXACTLY));

		iv_HeadImage.measure(MeasureSpec.makeMeasureSpec(headImageWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(headImageWidth, MeasureSpec.EXACTLY));

		iv_HeadImageCover.measure(MeasureSpec.makeMeasureSpec(widgetWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(widgetHeight, MeasureSpec.EXACTLY));
		// The cover gets its drawable during measuring, so it has no image before the first
		// measure pass.
		iv_HeadImageCover.setImageResource(R.drawable.filter_circle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// FrameLayout places both children first; the next line then overrides the picture's
		// position.
		super.onLayout(changed, l, t, r, b);
		iv_HeadImage.layout(headImageX, headImageY, headImageX + headImageWidth, headImageY + headImageWidth);
	}
	
	/**
	 * 设置标题图片
	 * 
	 * @param bm
	 */
	public void setImageBitmap(Bitmap bm) {
		// A null bitmap yields null, which clears the picture.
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

		// Returns before any allocation, so null never reaches recycle.
		if (bitmap == null) {
			return null;
		}

		// Output is always a headImageWidth square. drawBitmap stretches the whole source into it,
		// so a non-square source loses its aspect ratio.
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

		// Corner radius is just under half the side: (165 - 8) / 2 = 78 against a half side of
		// 82.5, so the edges keep short straight runs.
		int roundPx = (width - 8) / 2;

		// 开启抗锯齿
		mPaint.setAntiAlias(true);

		// 先填充整个区域
		canvas.drawARGB(0, 0, 0, 0);

		// 在矩形上画圆角
		mPaint.setColor(0xff424242);
		// This opaque shape serves as the mask. Only its alpha matters to the SRC_IN step, not its
		// grey colour.
		canvas.drawRoundRect(mRectF, roundPx, roundPx, mPaint);

		// 取交集
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// 画原头像bitmap
		canvas.drawBitmap(bitmap, mRect, mRoundRect, mPaint);
		// The caller's bitmap is recycled here and must not be drawn or reused afterwards.
		bitmap.recycle();
		return output;
	}
}
