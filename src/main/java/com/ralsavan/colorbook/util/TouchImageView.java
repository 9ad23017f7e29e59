package com.ralsavan.colorbook.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that fits its picture in the middle of the view, zooms with two fingers and pans
 * with one finger while zoomed.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Width of the drawable as fitted on the device at zoom 1. It is the unit of the points that
     * transformCoordTouchToBitmap returns, set each time a picture is fitted.
     */
    public static float drawableWidthForDeviceRelated;

    /**
     * The limit is relative to the fitted size, not to the picture's own pixels.
     */
    private static final float MAX_ZOOM = 5f;
    private Matrix matrix;
    private ScaleGestureDetector scaleDetector;
    private final PointF last = new PointF();
    /**
     * zoom is relative to fitScale. fitScale maps drawable pixels to view pixels at zoom 1.
     */
    private float zoom = 1f, fitScale = 1f;
    private int fitWidth, fitHeight;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The zoom stays between the fitted size and MAX_ZOOM times it.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                // Example: at zoom 4, a pinch factor of 1.5 is cut to 1.25, which ends at zoom 5.
                // At zoom 1, a factor of 0.8 becomes 1.
                zoom *= factor;
                // Scaling about the focus keeps the point under the fingers in place before
                // fixTranslation corrects the edges.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
        // MATRIX is what makes setImageMatrix take effect.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // matrix is still null when the super constructor sets a src drawable, so the check below
        // skips refitting then; onSizeChanged fits it later.
        super.setImageDrawable(drawable);
        // A picture of the same size (the next step, a filled copy) keeps the zoom and pan.
        if (matrix != null && drawable != null
                && (drawable.getIntrinsicWidth() != fitWidth || drawable.getIntrinsicHeight() != fitHeight)) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size fits the picture again and drops any zoom and pan.
        resetZoom();
    }

    /**
     * Fits the picture into the view, centred, at zoom 1.
     */
    public void resetZoom() {
        Drawable drawable = getDrawable();
        // This returns before layout (size 0) and for drawables without an intrinsic size, which
        // report -1.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        fitWidth = drawable.getIntrinsicWidth();
        fitHeight = drawable.getIntrinsicHeight();
        // Example: a 1080x1920 view with a 500x500 picture gives fitScale 2.16. The picture is
        // drawn 1080x1080 and shifted down (1920 - 1080) / 2 = 420.
        fitScale = Math.min((float) getWidth() / fitWidth, (float) getHeight() / fitHeight);
        // This field is static, so it holds the value of the view fitted most recently.
        drawableWidthForDeviceRelated = fitWidth * fitScale;
        zoom = 1f;
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - fitWidth * fitScale) / 2, (getHeight() - fitHeight * fitScale) / 2);
        setImageMatrix(matrix);
    }

    /**
     * Keeps a zoomed picture over the whole view and centres a picture smaller than the view.
     */
    private void fixTranslation() {
        // The drawable's bounds, mapped through the matrix, give where the picture is on screen
        // now.
        RectF rect = new RectF(0, 0, fitWidth, fitHeight);
        matrix.mapRect(rect);
        matrix.postTranslate(fixShift(rect.left, rect.right, getWidth()), fixShift(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private float fixShift(float start, float end, int size) {
        if (end - start <= size) {
            // It fits, so it is centred. In a view 1000 wide, a picture at 50..850 moves by (1000
            // - 800) / 2 - 50 = 50.
            return (size - (end - start)) / 2 - start;
        }
        // The picture is larger than the view, so any gap at the start or end is closed by moving
        // it that far.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning works only while zoomed and not during a pinch; at zoom 1,
                // fixTranslation would centre the picture again anyway.
                if (zoom > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    fixTranslation();
                }
                // last is updated on every move, so panning that starts after a pinch does not
                // jump.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Panning goes on from the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                // With two fingers down, the finger lifted is index 0 or 1, so the other one is
                // used.
                last.set(event.getX(index), event.getY(index));
                break;
        }
        return true;
    }

    /**
     * Maps a touch on the view to the drawable, in units where the drawable is
     * drawableWidthForDeviceRelated wide, taking the zoom and pan into account. With clip the
     * point is kept inside the drawable.
     */
    public PointF transformCoordTouchToBitmap(float x, float y, boolean clip) {
        float[] values = new float[9];
        matrix.getValues(values);
        // The result is in fitted units, that is drawable pixels times fitScale. Example: with
        // fitScale 2, zoom 2 and a shift of 100, a touch at x 500 gives 200, which is drawable
        // pixel 100.
        float px = (x - values[Matrix.MTRANS_X]) / zoom;
        float py = (y - values[Matrix.MTRANS_Y]) / zoom;
        if (clip) {
            // Clipping keeps the point between 0 and the fitted width or height.
            px = Math.min(Math.max(px, 0), fitWidth * fitScale);
            py = Math.min(Math.max(py, 0), fitHeight * fitScale);
        }
        return new PointF(px, py);
    }
}
