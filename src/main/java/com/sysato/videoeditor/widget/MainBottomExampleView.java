/*
 * Reserves the bottom bar's height in a layout by measuring itself 1px wide and ceil(101 *
 * density/2.0) tall, e.g. 152 at density 3.
 */
package com.sysato.videoeditor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sysato.videoeditor.util.CommonUtil;

/**
 * MainBottom的示例View，通过onMeasure占出BottomView的高度
 *
 */
public class MainBottomExampleView extends View {

	public MainBottomExampleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both parent specs are ignored.
		super.onMeasure(MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(measure(101), MeasureSpec.EXACTLY));
		
	}
	
	private int measure(int original){
		return (int) Math.ceil(original * (CommonUtil.ObtainResolution().density/2.0));
	}

}
