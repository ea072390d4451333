/*
 * Keeps one Matrix as the image matrix and changes it in place. fitImage resets it to a centered
 * fit at zoom 1 whenever the drawable or the view size changes. Pinches scale it around the
 * fingers' focus, and one-finger moves shift it while zoomed. After each change, fixTranslation
 * pulls the image back into place. mZoom is relative to the fit scale, so 1 means the fitted size.
 */
package de.jaldezo.fooboowall;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows the whole image centered and lets the user zoom it with two fingers
 * (1x to 4x) and move it with one finger while zoomed.
 */
public class CustomTouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;

    private Matrix mMatrix;
    private ScaleGestureDetector mScaleDetector;
    private float mZoom = 1f;
    private float mLastX;
    private float mLastY;

    public CustomTouchImageView(Context context) {
        super(context);
        init(context);
    }

    public CustomTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new zoom to 1..4 and applies only its ratio to the current zoom. At
                // zoom 3.5 with a gesture factor of 1.5, the target 5.25 becomes 4, so the matrix
                // is scaled by 4/3.5, about 1.14.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor()));
                float factor = newZoom / mZoom;
                mZoom = newZoom;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
        fitImage();
    }

    // setImageBitmap ends up here too
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below already knows whether a pinch
        // is running.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1 && mZoom > 1f) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    fixTranslation();
                }
                // Updated even when nothing is dragged, so a drag that starts after a pinch or at
                // zoom 1 moves from the current finger position instead of jumping.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on from the finger that stays
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(remaining);
                mLastY = event.getY(remaining);
                break;
        }
        // While zoomed, a drag moves the image instead of paging the parent
        getParent().requestDisallowInterceptTouchEvent(mZoom > 1f);
        return true;
    }

    /**
     * Shows the whole image centered, at zoom 1.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // mMatrix is still null if an image is set from the ImageView constructor before init
        // runs. Zero sizes occur before layout, and onSizeChanged refits later.
        if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // The smaller ratio makes the whole image fit: a 200x100 image in a 400x400 view gets
        // scale 2, becomes 400x200 and is moved down by 100.
        float scale = Math.min(getWidth() / width, getHeight() / height);
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - scale * width) / 2f, (getHeight() - scale * height) / 2f);
        mZoom = 1f;
        setImageMatrix(mMatrix);
    }

    /**
     * Centers the image along a side where it is smaller than the view, and leaves no gap at
     * the edges along a side where it is larger.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the drawable's bounds through the matrix to get the shown image rectangle in view
        // coordinates.
        mMatrix.mapRect(rect);
        mMatrix.postTranslate(fixOffset(rect.left, rect.right, getWidth()), fixOffset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    private static float fixOffset(float start, float end, float viewSize) {
        // With viewSize 400, a span of -50..300 (350 wide) fits, so it moves by 25 + 50 = 75 to
        // 25..375. A span of 20..820 moves by -20, and a span of -500..300 moves by 100 so its end
        // meets the view edge.
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
