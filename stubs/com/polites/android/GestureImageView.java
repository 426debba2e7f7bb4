/*
 * Stand-in for gesture-imageview's GestureImageView (com.polites.android), written for this project.
 * An ImageView whose image can be pinch-zoomed (scale 1..5, through the image Matrix) and, when
 * zoomed in, dragged with one finger. At scale 1 the image is fitted and centred in the view.
 * The zoom runs in onTouchEvent, so it still works under an OnTouchListener that returns false
 * (View.dispatchTouchEvent calls onTouchEvent whenever the listener does not consume the event).
 */
package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 5f;

    /** The user's zoom and pan, applied on top of the fit-centre placement. */
    private final Matrix zoom = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private float scale = MIN_SCALE;
    private float lastX;
    private float lastY;

    public GestureImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float next = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                        zoom.postScale(next / scale, next / scale, detector.getFocusX(), detector.getFocusY());
                        scale = next;
                        applyMatrix();
                        return true;
                    }
                });
    }

    public float getScale() {
        return scale;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_POINTER_UP) {
            // Follow a finger that stays down.
            int keep = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(keep);
            lastY = event.getY(keep);
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && scale > MIN_SCALE) {
                zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
                applyMatrix();
            }
            lastX = event.getX();
            lastY = event.getY();
        }
        super.onTouchEvent(event);
        return true;
    }

    /** Fit-centre placement, then the user's zoom, kept so the image never leaves a needless gap. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        // Also reached from the ImageView constructor, before the fields are set.
        if (zoom == null || d == null) {
            return;
        }
        float vw = getWidth();
        float vh = getHeight();
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        if (vw <= 0 || vh <= 0 || dw <= 0 || dh <= 0) {
            setImageMatrix(zoom);
            return;
        }
        compose(vw, vh, dw, dh);
        rect.set(0, 0, dw, dh);
        drawMatrix.mapRect(rect);
        zoom.postTranslate(correction(rect.left, rect.right, vw), correction(rect.top, rect.bottom, vh));
        compose(vw, vh, dw, dh);
        setImageMatrix(drawMatrix);
    }

    private void compose(float vw, float vh, float dw, float dh) {
        float fit = Math.min(vw / dw, vh / dh);
        drawMatrix.setScale(fit, fit);
        drawMatrix.postTranslate((vw - dw * fit) / 2f, (vh - dh * fit) / 2f);
        drawMatrix.postConcat(zoom);
    }

    /** Shift that centres a span smaller than the view, or closes a gap at either edge. */
    private static float correction(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0f;
    }
}
