package de.jaldezo.fooboowall;

import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onSwipeLeft when a finger moves mostly horizontally at least 100 dp to the left. All other
 * touches are left to the view, so it still scrolls and clicks normally.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_DISTANCE_DP = 100;

    private boolean mTracking = false;
    private float mStartX;
    private float mStartY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startAt(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // A scroll view that took over the gesture from a child gets no ACTION_DOWN
                if (!mTracking) {
                    startAt(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTracking) {
                    mTracking = false;
                    float dx = event.getRawX() - mStartX;
                    float dy = event.getRawY() - mStartY;
                    float minDistance = SWIPE_DISTANCE_DP * v.getResources().getDisplayMetrics().density;
                    if (-dx > minDistance && Math.abs(dx) > 2 * Math.abs(dy)) {
                        return onSwipeLeft();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                break;
        }
        return false;
    }

    /**
     * Override to act on a swipe to the left; return true when it was handled.
     */
    public boolean onSwipeLeft() {
        return false;
    }

    private void startAt(MotionEvent event) {
        mTracking = true;
        mStartX = event.getRawX();
        mStartY = event.getRawY();
    }
}
