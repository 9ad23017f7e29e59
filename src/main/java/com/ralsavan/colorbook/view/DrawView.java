package com.ralsavan.colorbook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent drawing layer over the step image. Each finger stroke is kept as a path with its
 * own paint, so undo and redo move whole strokes; eraser strokes clear the strokes under them.
 */
public class DrawView extends View {

    public interface DrawTouch {
        void onDrawTouch();
    }

    /**
     * Strokes are kept in drawing order. An eraser stroke clears only the strokes before it in
     * this list.
     */
    private final List<Pair<Path, Paint>> paths = new ArrayList<>();
    /**
     * Redo stack. Any new stroke empties it.
     */
    private final List<Pair<Path, Paint>> undonePaths = new ArrayList<>();
    private Path path;
    /**
     * Stroke width is in view pixels.
     */
    private int color = Color.BLACK, strokeWidth = 10;
    private boolean paintEnable = true, eraserEnable = false, zoomEnabled = false;
    private DrawTouch drawTouch;
    private Runnable event;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The strokes are drawn into their own layer, so the eraser's CLEAR removes only strokes
        // and never the step image beneath.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (Pair<Path, Paint> p : paths) {
            canvas.drawPath(p.first, p.second);
        }
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In zoom mode the touch is left to the image view beneath.
        if (zoomEnabled) {
            return false;
        }
        // getAction keeps the pointer index bits, so a second finger neither starts nor ends a
        // stroke; moves follow the first finger.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (drawTouch != null) {
                drawTouch.onDrawTouch();
            }
            // Painting turned off by an undo or redo tap stays off only for the touch under way:
            // the next stroke draws again.
            paintEnable = true;
        }
        if (!paintEnable) {
            return true;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path = new Path();
                path.moveTo(x, y);
                // The paint is made when the stroke starts, so later colour, width or eraser
                // changes affect only new strokes.
                paths.add(new Pair<>(path, newPaint()));
                // A new stroke drops the redo history, so redo cannot bring back strokes from
                // before it.
                undonePaths.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (path != null) {
                    path.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (path != null) {
                    path.lineTo(x, y);
                    // Clearing path makes the callback run once per stroke and ignores moves until
                    // the next down.
                    path = null;
                    if (this.event != null) {
                        this.event.run();
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        if (eraserEnable) {
            // CLEAR ignores the colour and clears the pixels the stroke covers.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return paint;
    }

    public void setDrawlisteners(DrawTouch drawTouch) {
        this.drawTouch = drawTouch;
    }

    /**
     * The callback runs after each finished stroke.
     */
    public void setEvent(Runnable event) {
        this.event = event;
    }

    public void setPaintEnable(boolean paintEnable) {
        this.paintEnable = paintEnable;
    }

    public void setEraserEnable(boolean eraserEnable) {
        this.eraserEnable = eraserEnable;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public boolean getZoomEnabled() {
        return zoomEnabled;
    }

    public void setDrawingColor(int color) {
        this.color = color;
    }

    public int getPaintWidth() {
        return strokeWidth;
    }

    public void setDrawingStroke(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Moves the latest stroke onto the redo stack. Does nothing when there are no strokes.
     */
    public void onClickUndo() {
        if (paths.size() > 0) {
            undonePaths.add(paths.remove(paths.size() - 1));
            invalidate();
        }
    }

    public void onClickRedo() {
        if (undonePaths.size() > 0) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            invalidate();
        }
    }

    /**
     * The number of strokes that undo can still take back.
     */
    public int getUndoSize() {
        return paths.size();
    }

    public int getRedoSize() {
        return undonePaths.size();
    }

    /**
     * This removes every stroke, and the redo history with them.
     */
    public void clearDrawing() {
        paths.clear();
        undonePaths.clear();
        invalidate();
    }
}
