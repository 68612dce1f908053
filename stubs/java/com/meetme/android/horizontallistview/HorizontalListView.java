/*
 * Small working replacement for the MeetMe HorizontalListView library (published only with the
 * support library as an AAR): an AdapterView that lays its items out side by side, each measured
 * at the view's height, and scrolls them with a drag, telling the scroll state as it goes.
 */
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter> {

    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
        }

        void onScrollStateChanged(ScrollState scrollState);
    }

    private ListAdapter mAdapter;
    private int mScrollX;
    private int mItemWidth;
    private int mFirstVisiblePosition;
    private OnScrollStateChangedListener mOnScrollStateChangedListener;
    private OnScrollStateChangedListener.ScrollState mScrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    private final GestureDetector mGestureDetector;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                // A drag sets TOUCH_SCROLL, and lifting the finger goes straight to IDLE, so
                // SCROLL_STATE_FLING is never reported. The library flings on with a scroller and
                // reports it.
                mScrollX = Math.max(0, Math.min(mScrollX + (int) distanceX, maxScroll()));
                requestLayout();
                return true;
            }
        });
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        mOnScrollStateChangedListener = listener;
    }

    private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
        if (state != mScrollState) {
            mScrollState = state;
            if (mOnScrollStateChangedListener != null) {
                mOnScrollStateChangedListener.onScrollStateChanged(state);
            }
        }
    }

    private int maxScroll() {
        return mAdapter == null ? 0 : Math.max(0, mAdapter.getCount() * mItemWidth - getWidth());
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mScrollX = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        mScrollX = Math.max(0, Math.min(position * mItemWidth, maxScroll()));
        requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstVisiblePosition;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        removeAllViewsInLayout();
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        int height = bottom - top;
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int count = mAdapter.getCount();
        View first = mAdapter.getView(0, null, this);
        first.measure(childWidthSpec, childHeightSpec);
        // Every item is placed at the first item's measured width. The library measures and lays
        // out each child at its own width.
        mItemWidth = Math.max(1, first.getMeasuredWidth());
        mScrollX = Math.min(mScrollX, maxScroll());
        mFirstVisiblePosition = mScrollX / mItemWidth;
        for (int position = mFirstVisiblePosition, x = position * mItemWidth - mScrollX;
                position < count && x < right - left; position++, x += mItemWidth) {
            // A null convertView is always passed, so items are built anew on each layout. The
            // library passes recycled views.
            View child = mAdapter.getView(position, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            child.measure(childWidthSpec, childHeightSpec);
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
        }
    }
}
