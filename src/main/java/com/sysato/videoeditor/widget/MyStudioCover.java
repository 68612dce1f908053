/*
 * Builds a fixed-size tile from a cover image with a small "shared" badge in its lower-right
 * corner. The constructors create both child views and give them absolute bounds from drawable
 * sizes, which are read without decoding pixels and scaled by density / 2. onMeasure sizes each
 * child to those same dimensions, and onLayout puts each child back at the bounds it already
 * holds. The tile is one third of seven eighths of the screen width, and as tall as the scaled
 * cover background.
 */
package com.sysato.videoeditor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysato.videoeditor.R;
import com.sysato.videoeditor.util.CommonUtil;

public class MyStudioCover extends ViewGroup {

    private int widgetWidth;
    /**
     * Field initializers run after super() and before the constructor body, so initChildView
     * already sees this width.
     */
    private int screenWidth = CommonUtil.ObtainResolution().widthPixels;

    private int coverBgWidth;
    private int coverBgHeight;
    private int sharedWidth;
    private int sharedHeight;

    private ImageView iv_Shared;
    private ImageView iv_Cover;

    public MyStudioCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildView();
    }

    public MyStudioCover(Context context) {
        super(context);
        initChildView();
    }

    private void initChildView() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The divisions are integer ones, so ceil has nothing to round: on a 1080 px screen, 1080
        // / 8 = 135 and (1080 - 135) / 3 = 315.
        widgetWidth = (int) Math.ceil((screenWidth - screenWidth / 8) / 3);

        // With inJustDecodeBounds set, no bitmap is allocated; only outWidth and outHeight are
        // filled in for the sizing below.
        BitmapFactory
                .decodeResource(getResources(), R.drawable.privatecenter_headimage_bg, options);
        coverBgWidth = measure(options.outWidth);
        coverBgHeight = measure(options.outHeight);
        iv_Cover = new ImageView(getContext());
        // The child gets absolute bounds here, before any layout pass, because onLayout reuses
        // exactly these values.
        iv_Cover.setLeft(0);
        iv_Cover.setTop(0);
        iv_Cover.setRight(coverBgWidth);
        iv_Cover.setBottom(coverBgHeight);
        iv_Cover.setBackgroundResource(R.drawable.privatecenter_headimage_bg);
        iv_Cover.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(iv_Cover);

        // The background's padding insets the badge from the cover's right and bottom edges.
        Rect rectPadding = new Rect();
        iv_Cover.getBackground().getPadding(rectPadding);

        // The same options object is reused, so outWidth and outHeight now hold the badge
        // drawable's size in place of the cover's.
        BitmapFactory.decodeResource(getResources(), R.drawable.privatecenter_shared, options);
        iv_Shared = new ImageView(getContext());
        sharedWidth = measure(options.outWidth);
        sharedHeight = measure(options.outHeight);
        // The badge is pinned to the bottom-right: with a 200 px cover, a 40 px badge and 10 px
        // right padding, left = 200 - 40 - 10 = 150 and right = 190.
        iv_Shared.setLeft(coverBgWidth - sharedWidth - rectPadding.right);
        iv_Shared.setTop(coverBgHeight - sharedHeight - rectPadding.bottom);
        iv_Shared.setRight(iv_Shared.getLeft() + sharedWidth);
        iv_Shared.setBottom(iv_Shared.getTop() + sharedHeight);
        iv_Shared.setImageResource(R.drawable.privatecenter_shared);
        iv_Shared.setBackgroundDrawable(null);
        addView(iv_Shared);
    }


    /**
     * Both children are measured to exactly the bounds set in initChildView, and the parent's
     * specs are ignored. The later setMeasuredDimension fixes the tile at widgetWidth by
     * coverBgHeight.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        iv_Cover.measure(MeasureSpec.makeMeasureSpec(coverBgWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(coverBgHeight, MeasureSpec.EXACTLY));
        iv_Shared.measure(MeasureSpec.makeMeasureSpec(sharedWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(sharedHeight, MeasureSpec.EXACTLY));

        super.onMeasure(MeasureSpec.makeMeasureSpec(widgetWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(coverBgHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(widgetWidth, coverBgHeight);
    }

    /**
     * Each child is laid out at the bounds it already holds, so the l, t, r and b arguments have
     * no effect on placement.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(getChildAt(i).getLeft(), getChildAt(i).getTop(),
                    getChildAt(i).getRight(), getChildAt(i).getBottom());
        }
    }

    /**
     * Scales a raw pixel size by half the display density, rounding up: at density 3.0, 100 px
     * becomes 150.
     */
    private int measure(int spec) {
        return (int) Math.ceil(spec * (CommonUtil.ObtainResolution().density / 2.0));
    }

    /**
     * Only 0 hides the badge; any other value, including negatives, shows it.
     */
    public void setIsShared(int isFromNet) {
        if (isFromNet == 0) {
            iv_Shared.setVisibility(View.GONE);
        } else {
            iv_Shared.setVisibility(View.VISIBLE);
        }
    }

    public void setCoverImageBitmap(Bitmap bm) {
        iv_Cover.setImageBitmap(bm);
    }

}
