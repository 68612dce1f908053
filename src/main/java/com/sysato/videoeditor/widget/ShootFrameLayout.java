/*
 * Gives a white frame that always measures itself as a square whose side is the screen width,
 * ignoring the parent's constraints.
 */
package com.sysato.videoeditor.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sysato.videoeditor.util.CommonUtil;

public class ShootFrameLayout extends FrameLayout{
	public ShootFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.WHITE);
	}
	
	/**
	 * Both specs come from widthPixels, so a 1080 px wide screen always yields 1080x1080, and
	 * children are measured against that square.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	   super.onMeasure(MeasureSpec.makeMeasureSpec(CommonUtil.ObtainResolution().widthPixels, MeasureSpec.EXACTLY),
	           MeasureSpec.makeMeasureSpec(CommonUtil.ObtainResolution().widthPixels, MeasureSpec.EXACTLY));
	}
}
