/*
 * Small working replacement for the PullToRefresh library (published only as an apklib): a
 * vertical layout of a header and the refreshable view. Pulling the view down from its top past
 * a threshold, or setState(State.REFRESHING, ...), shows the header and calls the refresh
 * listener; onRefreshComplete hides it again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only two states here; the library's State also has pull-to-refresh, release-to-refresh,
     * manual-refreshing and overscrolling values.
     */
    public enum State {
        RESET, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final TextView mHeader;
    private final T mRefreshableView;
    private final int mPullThreshold;
    private State mState = State.RESET;
    private OnRefreshListener<T> mOnRefreshListener;
    private float mDownY = -1;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPullThreshold = (int) (context.getResources().getDisplayMetrics().density * 60);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setPadding(0, mPullThreshold / 4, 0, mPullThreshold / 4);
        mHeader.setText("Loading...");
        mHeader.setVisibility(GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very top, so that a pull starts a refresh. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    public final void onRefreshComplete() {
        setState(State.RESET);
    }

    /**
     * The boolean params are ignored here; the library reads the first to decide whether to scroll
     * the header into view.
     */
    public void setState(State state, final boolean... params) {
        mState = state;
        if (isRefreshing()) {
            mHeader.setVisibility(VISIBLE);
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh(this);
            }
        } else {
            mHeader.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = isReadyForPull() && !isRefreshing() ? event.getY() : -1;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return mDownY >= 0 && event.getY() - mDownY > mPullThreshold / 4;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDownY < 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean pulled = event.getY() - mDownY > mPullThreshold;
            mDownY = -1;
            if (pulled) {
                setState(State.REFRESHING, true);
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            mDownY = -1;
        }
        return true;
    }
}
