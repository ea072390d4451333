// Stand-in for the pull-to-refresh library's base view (com.handmark.pulltorefresh.library.PullToRefreshBase):
// a vertical LinearLayout holding the refreshable view. Pulling down while that view is at its top,
// and letting go after more than 48dp, calls onRefresh once; onRefreshComplete ends the refreshing
// state. Mode.DISABLED turns pulling off. No header or animation.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library's Mode also has PULL_FROM_END, BOTH and MANUAL_REFRESH_ONLY; only these two
     * exist here.
     */
    public enum Mode {
        PULL_FROM_START, DISABLED
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final int mTouchSlop;
    private final int mThreshold;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mStartY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (48 * getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    // True when the refreshable view shows its very top.
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Only the flag is cleared here; the library also scrolls its header back out of sight.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
    }

    public void setMode(Mode mode) {
        mMode = mode;
        mPulling = false;
    }

    private boolean canPull() {
        return mMode != Mode.DISABLED && !mRefreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = event.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && event.getY() - mStartY > mTouchSlop && isReadyForPull()) {
                    mPulling = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN is only reached when the refreshable view does not take the touch itself.
            case MotionEvent.ACTION_MOVE:
                onInterceptTouchEvent(event);
                return true;
            case MotionEvent.ACTION_UP:
                // The library scales the finger distance down by a friction factor and compares it
                // to its header height; here the raw distance is compared.
                if (mPulling && event.getY() - mStartY > mThreshold) {
                    mRefreshing = true;
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh(this);
                    }
                }
                mPulling = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                return true;
        }
        return false;
    }
}
