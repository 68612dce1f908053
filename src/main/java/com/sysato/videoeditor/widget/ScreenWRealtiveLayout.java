package com.sysato.videoeditor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout as wide and as high as the screen is wide: the player's square frame. */
public class ScreenWRealtiveLayout extends RelativeLayout {

	public ScreenWRealtiveLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int side = MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, MeasureSpec.EXACTLY);
		super.onMeasure(side, side);
	}
}
