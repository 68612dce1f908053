/*
 * Draws one vertical stripe down the full screen height, centred in the horizontal slack left
 * after three item columns. Those columns use the same width formula as MyStudioCover. The view
 * always measures itself to the full screen size, and the stripe width comes from the natural
 * width of a line drawable.
 */
package com.sysato.videoeditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysato.videoeditor.R;
import com.sysato.videoeditor.util.CommonUtil;

public class MyStudioLineView extends View {

    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Width of one item column, one third of seven eighths of the screen width.
     */
    private int mItemWidth;

    /**
     * Width of the leftover strip in which the line is centred.
     */
    private int mWidgetWidth;
    private int mLeftMargin;

    private int mDrawWidth;
    private int mDrawHeight;

    public MyStudioLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * A new Paint is built on every draw, and its colour comes from the my_studio_line resource.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint mPaint = new Paint();
        mPaint.setColor(getContext().getResources().getColor(R.color.my_studio_line));
        Rect mRect = new Rect();
        // On a 1080 px screen, the items take 3 * 315 = 945, which leaves 135. A 6 px stripe then
        // starts at (135 - 6) / 2 = 64.
        mRect.left = (mWidgetWidth - mDrawWidth) / 2;
        mRect.right = mRect.left + mDrawWidth;
        mRect.top = 0;
        mRect.bottom = mScreenHeight;
        canvas.drawRect(mRect, mPaint);
    }

    /**
     * The parent's specs are ignored; the view always claims the full screen width and height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(mScreenWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mScreenHeight, MeasureSpec.EXACTLY));
    }

    private void init() {
        // A throwaway ImageView is measured unconstrained only to read the line drawable's natural
        // width. It is never added to the hierarchy.
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(R.drawable.privatecenter_line);
        iv.measure(MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));

        mScreenWidth = CommonUtil.ObtainResolution().widthPixels;
        mScreenHeight = CommonUtil.ObtainResolution().heightPixels;
        mDrawWidth = iv.getMeasuredWidth();
        mDrawHeight = mScreenHeight;
        mItemWidth = (int) Math.ceil((mScreenWidth - mScreenWidth / 8) / 3);
        mWidgetWidth = mScreenWidth - mItemWidth * 3;
    }

}
