/*
 * Fixes the progress bar's height from the pixel height of a background drawable, read without
 * decoding it and scaled by density / 2, while the width comes from the parent's spec.
 */
package com.sysato.videoeditor.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.sysato.videoeditor.R;
import com.sysato.videoeditor.util.CommonUtil;

public class PlayVideoProgressBar extends ProgressBar {
    public PlayVideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The drawable's bounds are decoded on every measure pass, and no bitmap memory is allocated.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(getResources(), R.drawable.playvideo_process_bg, options);
        int hMeasureSpec = MeasureSpec.makeMeasureSpec(measure(options.outHeight),
                MeasureSpec.EXACTLY);
        // Super is given the exact height, so ProgressBar's own measurement works from the same
        // value that is forced afterwards.
        super.onMeasure(widthMeasureSpec, hMeasureSpec);
        // The width passes through from the parent. The final height is the decoded drawable
        // height scaled by density / 2, whatever super measured.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(hMeasureSpec));
    }

    /**
     * At density 2.0 the factor is 1.0, so the drawable height is used unchanged. At 3.0, a 10 px
     * height becomes 15.
     */
    private int measure(int spec) {
        return (int) Math.ceil(spec * (CommonUtil.ObtainResolution().density / 2.0));
    }
}
