/*
 * Draws the bitmap scaled to fit and centred in the view, with the square frame stored in bitmap
 * pixels in mCrop. updateImageRect, run from setImageBitmap and onSizeChanged, sets mScale and
 * mImageRect; onDraw maps the frame to view pixels with them, and toBitmapX/toBitmapY map touches
 * back the other way. ACTION_DOWN picks a mode from where the finger lands, a second finger
 * switches to pinch, and each ACTION_MOVE goes to moveBy, resizeFromAnchor or resizeAroundCenter,
 * which all keep the frame square and clamp it to the bitmap. Callers read the result through
 * getCropRect.
 */
package de.jaldezo.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a square crop frame on top. The frame is kept in bitmap
 * coordinates and always stays inside the bitmap. Drag inside moves it, drag near a corner or two
 * fingers resize it.
 */
public class CropImageView extends View {

    /**
     * Touch modes held in mMode. In MODE_NONE a move only redraws; the frame stays put.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_RESIZE = 2;
    private static final int MODE_PINCH = 3;

    /**
     * Null until setImageBitmap; onDraw and onTouchEvent do nothing while it is null.
     */
    private Bitmap mBitmap;
    /** Crop frame in bitmap pixels. */
    private RectF mCrop = new RectF();
    /** Where the bitmap is drawn in the view. */
    private RectF mImageRect = new RectF();
    /**
     * View pixels per bitmap pixel, the same on both axes. It stays 1 until the view has a size.
     */
    private float mScale = 1f;

    private int mMode = MODE_NONE;
    /**
     * Last finger position in bitmap pixels, used for the deltas given to moveBy.
     */
    private float mLastX, mLastY;
    /** Fixed corner while a corner is dragged (bitmap pixels). */
    private float mAnchorX, mAnchorY;
    /**
     * Pointer distance in view pixels and frame side in bitmap pixels, both taken when the second
     * finger goes down.
     */
    private float mPinchStartDist, mPinchStartSize;

    /**
     * Turns the dp sizes (stroke, handles, 24dp slop, 48dp minimum) into pixels.
     */
    private float mDensity;
    private Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint mShadePaint = new Paint();
    private Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mDensity = getResources().getDisplayMetrics().density;
        // Semi-transparent black (alpha 0x99) laid over the parts of the image outside the frame.
        mShadePaint.setColor(0x99000000);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * mDensity);
    }

    /**
     * Sets the image and starts the frame as the largest centred square.
     */
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float side = Math.min(w, h);
        // Example: 1200x800 gives side 800 and the frame (200, 0, 1000, 800).
        mCrop.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
        // Does nothing if the view has no size yet; onSizeChanged computes the rect later.
        updateImageRect();
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    /**
     * The crop frame in pixels of the bitmap given to setImageBitmap.
     */
    public RectF getCropRect() {
        // Returns a copy, so callers cannot move the frame by editing the rect.
        return new RectF(mCrop);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageRect();
    }

    private void updateImageRect() {
        // Without a size, mScale would become 0 and toBitmapX/toBitmapY would divide by it.
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 2000x1000 bitmap in a 1000x1000 view gives mScale 0.5, a drawn size of
        // 1000x500, left 0 and top 250.
        mScale = Math.min(getWidth() / (float) mBitmap.getWidth(), getHeight() / (float) mBitmap.getHeight());
        float dw = mBitmap.getWidth() * mScale;
        float dh = mBitmap.getHeight() * mScale;
        float left = (getWidth() - dw) / 2f;
        float top = (getHeight() - dh) / 2f;
        mImageRect.set(left, top, left + dw, top + dh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        // A null source rect draws the whole bitmap, stretched into mImageRect.
        canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);

        // Frame corners in view pixels, the inverse of toBitmapX/toBitmapY.
        float l = mImageRect.left + mCrop.left * mScale;
        float t = mImageRect.top + mCrop.top * mScale;
        float r = mImageRect.left + mCrop.right * mScale;
        float b = mImageRect.top + mCrop.bottom * mScale;

        // darken the image outside the frame
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, t, mShadePaint);
        canvas.drawRect(mImageRect.left, b, mImageRect.right, mImageRect.bottom, mShadePaint);
        // The left and right strips span only t to b, so they do not overlap the top and bottom
        // strips and darken any area twice.
        canvas.drawRect(mImageRect.left, t, l, b, mShadePaint);
        canvas.drawRect(r, t, mImageRect.right, b, mShadePaint);

        canvas.drawRect(l, t, r, b, mFramePaint);
        // corner handles
        float c = 16 * mDensity;
        // Each corner gets two lines of length c along its two edges.
        canvas.drawLine(l, t, l + c, t, mFramePaint);
        canvas.drawLine(l, t, l, t + c, mFramePaint);
        canvas.drawLine(r, t, r - c, t, mFramePaint);
        canvas.drawLine(r, t, r, t + c, mFramePaint);
        canvas.drawLine(l, b, l + c, b, mFramePaint);
        canvas.drawLine(l, b, l, b - c, mFramePaint);
        canvas.drawLine(r, b, r - c, b, mFramePaint);
        canvas.drawLine(r, b, r, b - c, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unhandled while there is no image or no scale.
        if (mBitmap == null || mScale <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for ACTION_DOWN is what makes the later events of the gesture
                // arrive here.
                startSingleTouch(toBitmapX(event.getX()), toBitmapY(event.getY()));
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third one changes nothing.
                if (event.getPointerCount() == 2) {
                    mMode = MODE_PINCH;
                    mPinchStartDist = spacing(event);
                    mPinchStartSize = mCrop.width();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_PINCH && event.getPointerCount() >= 2) {
                    // Guards the division when both fingers went down at the same point.
                    if (mPinchStartDist > 0) {
                        // Example: start side 400 at 200px spacing, now 300px gives 600, which
                        // resizeAroundCenter then clamps.
                        resizeAroundCenter(mPinchStartSize * spacing(event) / mPinchStartDist);
                    }
                } else if (mMode == MODE_MOVE) {
                    float x = toBitmapX(event.getX());
                    float y = toBitmapY(event.getY());
                    moveBy(x - mLastX, y - mLastY);
                    mLastX = x;
                    mLastY = y;
                } else if (mMode == MODE_RESIZE) {
                    resizeFromAnchor(toBitmapX(event.getX()), toBitmapY(event.getY()));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // back to moving with the finger that stays down
                int up = event.getActionIndex();
                int stay = (up == 0) ? 1 : 0;
                // Moving resumes even when the gesture started outside the frame.
                mMode = MODE_MOVE;
                mLastX = toBitmapX(event.getX(stay));
                mLastY = toBitmapY(event.getY(stay));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMode = MODE_NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startSingleTouch(float x, float y) {
        // a corner counts as hit within 24dp
        float slop = 24 * mDensity / mScale;
        mMode = MODE_NONE;
        // Corners are tested top-left, top-right, bottom-left, bottom-right, so on a small frame
        // the first hit wins. The anchor is always the diagonally opposite corner.
        if (Math.abs(x - mCrop.left) < slop && Math.abs(y - mCrop.top) < slop) {
            mAnchorX = mCrop.right;
            mAnchorY = mCrop.bottom;
            mMode = MODE_RESIZE;
        } else if (Math.abs(x - mCrop.right) < slop && Math.abs(y - mCrop.top) < slop) {
            mAnchorX = mCrop.left;
            mAnchorY = mCrop.bottom;
            mMode = MODE_RESIZE;
        } else if (Math.abs(x - mCrop.left) < slop && Math.abs(y - mCrop.bottom) < slop) {
            mAnchorX = mCrop.right;
            mAnchorY = mCrop.top;
            mMode = MODE_RESIZE;
        } else if (Math.abs(x - mCrop.right) < slop && Math.abs(y - mCrop.bottom) < slop) {
            mAnchorX = mCrop.left;
            mAnchorY = mCrop.top;
            mMode = MODE_RESIZE;
        } else if (mCrop.contains(x, y)) {
            mMode = MODE_MOVE;
        }
        // Stored in every mode, because ACTION_POINTER_UP and MODE_MOVE rely on a current
        // position.
        mLastX = x;
        mLastY = y;
    }

    private void moveBy(float dx, float dy) {
        float side = mCrop.width();
        // The side stays the same; only the position is clamped, e.g. side 500 in a 1200-wide
        // bitmap keeps left within 0..700.
        float left = clamp(mCrop.left + dx, 0, mBitmap.getWidth() - side);
        float top = clamp(mCrop.top + dy, 0, mBitmap.getHeight() - side);
        mCrop.set(left, top, left + side, top + side);
    }

    /**
     * The dragged corner follows the finger, the opposite corner stays.
     */
    private void resizeFromAnchor(float x, float y) {
        // The side of the anchor the finger is on decides which way the frame grows.
        boolean right = x >= mAnchorX;
        boolean down = y >= mAnchorY;
        // no room on the finger's side: keep the frame on the other side of the anchor
        if ((right ? mBitmap.getWidth() - mAnchorX : mAnchorX) < minSide()) {
            right = !right;
        }
        if ((down ? mBitmap.getHeight() - mAnchorY : mAnchorY) < minSide()) {
            down = !down;
        }
        float maxW = right ? mBitmap.getWidth() - mAnchorX : mAnchorX;
        float maxH = down ? mBitmap.getHeight() - mAnchorY : mAnchorY;
        // The larger of the two distances, so the square reaches the finger on both axes.
        float side = Math.max(Math.abs(x - mAnchorX), Math.abs(y - mAnchorY));
        side = clamp(side, minSide(), Math.min(maxW, maxH));
        float left = right ? mAnchorX : mAnchorX - side;
        float top = down ? mAnchorY : mAnchorY - side;
        mCrop.set(left, top, left + side, top + side);
    }

    private void resizeAroundCenter(float side) {
        // The side is capped by the shorter bitmap side. The centre is kept unless that would push
        // the frame out of the bitmap.
        side = clamp(side, minSide(), Math.min(mBitmap.getWidth(), mBitmap.getHeight()));
        float left = clamp(mCrop.centerX() - side / 2f, 0, mBitmap.getWidth() - side);
        float top = clamp(mCrop.centerY() - side / 2f, 0, mBitmap.getHeight() - side);
        mCrop.set(left, top, left + side, top + side);
    }

    /** Smallest frame: 48dp on screen, but never more than the image. */
    private float minSide() {
        // Example: density 2 and mScale 0.5 give 192 bitmap pixels, capped by the shorter bitmap
        // side.
        return Math.min(48 * mDensity / mScale, Math.min(mBitmap.getWidth(), mBitmap.getHeight()));
    }

    private float toBitmapX(float viewX) {
        return (viewX - mImageRect.left) / mScale;
    }

    private float toBitmapY(float viewY) {
        return (viewY - mImageRect.top) / mScale;
    }

    /**
     * The unit cancels in the pinch ratio, so view pixels are fine here.
     */
    private static float spacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float clamp(float v, float min, float max) {
        // If min is above max, min is returned.
        return Math.max(min, Math.min(max, v));
    }
}
