package com.sysato.videoeditor.widget;

import android.content.Context;
import android.widget.ImageView;

/** A thumbnail in a strip: a square as high as the strip. */
public class ThumbImageView extends ImageView {

	public ThumbImageView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int side = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(side, side);
	}
}
