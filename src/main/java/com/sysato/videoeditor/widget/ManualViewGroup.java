/*
 * Abstract base for view groups that size and place children by hand. The constructors load shared
 * screen and padding values, then call createChildViews, addChildViews and createLayoutRects in
 * that order. Attaching calls initChildViews. onMeasure calls initMeasureParameters only when
 * measuredFlag is clear or ignoreRemeasure is set. onLayout calls initLayoutRects. Screen size and
 * paddings are static, so the latest instance's values hold for all instances.
 */
package com.sysato.videoeditor.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.sysato.videoeditor.R;

public abstract class ManualViewGroup extends ViewGroup {
    // 是否已经测量过了的标志位
    protected boolean measuredFlag = false;
    // 是否忽略measuredFlag 由子类通过ignoreRemeasureFlag()开启
    private boolean ignoreRemeasure = false;
    // 保存 当前 View的高度和 宽度
    public int mViewWidth = 0;
    /**
     * Compared with each new measured height to decide whether measure parameters must be rebuilt.
     */
    public int mViewHeight = 0;
    // 用于保存屏幕的宽度和 高度
    public static int mScreenHeight = 0;
    /**
     * Holds the shorter screen side; mScreenHeight holds the longer, regardless of orientation.
     */
    public static int mScreenWidth = 0;

    /**
     * Loaded from dimension resources by the first constructor that finds mPaddingLarge at 0, then
     * shared by every instance.
     */
    protected static int mPaddingVeryLittle = 0;
    protected static int mPaddingLittle = 0;
    protected static int mPaddingLarge = 0;
    protected static int mPaddingXLarge = 0;
    protected static int mPaddingMiddle = 0;
    // Context 上下文用来获取 资源
    protected Context mContext;

    /**
     * The subclass hooks run inside this constructor, before the subclass's own field
     * initializers, so a field assigned in a hook is replaced if it also has an initializer.
     */
    public ManualViewGroup(Context context) {
        super(context);
        this.mContext = context;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // For example, 1920x1080 in landscape gives width 1080 and height 1920.
        mScreenWidth = Math.min(dm.heightPixels, dm.widthPixels);
        mScreenHeight = Math.max(dm.heightPixels, dm.widthPixels);

        if (mPaddingLarge == 0) {
            mPaddingVeryLittle = getResources().getDimensionPixelSize(R.dimen.padding_very_little);
            mPaddingLittle = getResources().getDimensionPixelSize(R.dimen.padding_little);
            mPaddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);
            mPaddingMiddle = getResources().getDimensionPixelSize(R.dimen.padding_middle);
            mPaddingXLarge = getResources().getDimensionPixelSize(R.dimen.padding_xlarge);
        }


        // 创建子View
        createChildViews(mContext);
        // 子类将自己用到的View都添加进来
        addChildViews();
        // 更新自己子View的layoutRect 让子类自己实现
        createLayoutRects();

    }

    public ManualViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = Math.min(dm.heightPixels, dm.widthPixels);
        mScreenHeight = Math.max(dm.heightPixels, dm.widthPixels);


        if (mPaddingLarge == 0) {
            mPaddingVeryLittle = getResources().getDimensionPixelSize(R.dimen.padding_very_little);
            mPaddingLittle = getResources().getDimensionPixelSize(R.dimen.padding_little);
            mPaddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);
            mPaddingMiddle = getResources().getDimensionPixelSize(R.dimen.padding_middle);
            mPaddingXLarge = getResources().getDimensionPixelSize(R.dimen.padding_xlarge);
        }


        // 创建子View
        createChildViews(mContext);
        // 子类将自己用到的View都添加进来
        addChildViews();
        // 更新自己子View的layoutRect
        createLayoutRects();
    }

    /**
     * Refreshes the static screen size, then clears measure flags down the tree before passing the
     * change on.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = Math.min(dm.heightPixels, dm.widthPixels);
        mScreenHeight = Math.max(dm.heightPixels, dm.widthPixels);
        reMeasure();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so a detached and reattached view calls initChildViews again.
        initChildViews(mContext);
    }

    // 如果设置 了该标志位onMeasure中则每次都会调用initMeasureParameters
    protected void ignoreRemeasureFlag() {
        // Makes every onMeasure call initMeasureParameters.
        ignoreRemeasure = true;
    }

    /**
     * 将子View创建并赋初始化值
     *
     */
    public void createChildViews(Context context) {
    }

    /**
     * 初始化子View(给子View赋值 比如说 setText...等) 该方法会在onAttachedToWindow()中调用
     */
    public void initChildViews(Context context) {
    }


    /**
     * 将自己用的View添加进来
     */
    public void addChildViews() {
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Only a height change clears the flag: going from width 1080 to 1920 at the same height
        // skips initMeasureParameters.
        if (height != mViewHeight) {
            measuredFlag = false;
        }
        mViewHeight = height;
        // 尚未测量或忽略标志位时 重新初始化测量参数
        if (!measuredFlag || ignoreRemeasure) {
            initMeasureParameters();
            measuredFlag = true;
        }

        // This is View's default measuring, which sets only this group's own size; children are
        // not measured here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 布局发生了改变或者已经测量过 则重新初始化Rect
        if (changed || measuredFlag) {
            // onMeasure leaves measuredFlag true, so this runs on every layout pass that follows a
            // measure.
            initLayoutRects(changed, l, t, r, b);
        }
    }


    // 子类可重写该函数 该函数在配置(如屏幕方向)发生变化时调用
    public void reMeasure() {
        // Clears flags recursively through nested ManualViewGroup children; requestLayout then
        // triggers a measure that rebuilds their parameters.
        measuredFlag = false;
        int sonsCount = getChildCount();
        for (int i = 0; i < sonsCount; i++) {
            View son = getChildAt(i);
            if (son instanceof ManualViewGroup) {
                ManualViewGroup v = (ManualViewGroup) son;
                v.reMeasure();
            }
        }
        requestLayout();
    }

    /**
     * 初始化测量相关的数据 (比如说 设置了多少多少Padding 多少多少Margin 等) 这方法会在OnMeasure中调用
     */
    public abstract void initMeasureParameters();

    /**
     * 此方法用于更新每个Rect 会在onLayout中调用
     **/
    public abstract void initLayoutRects(boolean changed, int l, int t, int r, int b);


    // 创建或者修改面板的布局Rect
    public abstract void createLayoutRects();
}
