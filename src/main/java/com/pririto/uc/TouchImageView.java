/*
 * An ImageView whose image matrix is driven by gestures. fitImage fits the image and centers it at
 * scale 1. Pinch and double tap go through zoom, which keeps scale between 1 and 4 relative to
 * that fit. Drags translate the matrix. Every change ends in keepInView, which centers the image
 * when it is smaller than the view and otherwise closes any gap at the edges.
 */
package com.pririto.uc;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** An ImageView zoomed by pinch and double tap and moved by drag, through its image matrix. */
public class TouchImageView extends ImageView {
    /**
     * The upper bound for scale, as a multiple of the fitted size.
     */
    private static final float MAX_SCALE = 4f;
    private Matrix matrix;
    /**
     * Zoom relative to the fitted image, where 1 means fitted. Both zoom and fitImage keep this in
     * step with the matrix.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * When set, this listener gets the first say on double taps and receives single taps.
     */
    private GestureDetector.OnDoubleTapListener doubleTapListener;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        // MATRIX scale type makes the view draw through setImageMatrix. Without it, the matrix
        // changes would be ignored.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                // Returning true makes the detector report each step's factor relative to the
                // previous step, so zoom can multiply it in.
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming onDown is what lets the detector go on to report scrolls and taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The scroll distances are the finger's travel reversed, so they are negated to
                // move the image with the finger.
                matrix.postTranslate(-dx, -dy);
                keepInView();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The listener can consume the tap. Otherwise it toggles zoom: from scale 3 the
                // factor 1/3 brings it back to 1, and from 1 the factor 2 doubles it.
                if (doubleTapListener == null || !doubleTapListener.onDoubleTap(e)) {
                    zoom(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                }
                return true;
            }
        });
        // In the constructor the view has no width yet, so this returns early. The real fit
        // happens in onSizeChanged or setImageDrawable.
        fitImage();
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Stops the parent from taking the gesture only while zoomed in. At the fitted size, a
        // parent such as a pager can still swipe.
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        return true;
    }

    private void fitImage() {
        Drawable d = getDrawable();
        // matrix is null when the superclass constructor sets a drawable from attributes before
        // init runs. A zero width or an image with no intrinsic size also skips fitting.
        if (matrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // Scales by the smaller ratio so the whole image fits, then centers it. For a 1080x1920
        // view and a 2160x1080 image, s = 0.5, and the y offset is (1920 - 540) / 2 = 690.
        float s = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.setScale(s, s);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2, (getHeight() - d.getIntrinsicHeight() * s) / 2);
        scale = 1f;
        setImageMatrix(matrix);
    }

    private void zoom(float factor, float focusX, float focusY) {
        // Clamps the new scale to the range 1 to 4, then applies only the ratio to the current
        // scale. For example, from 3 a factor of 2 gives 6, which clamps to 4, so the matrix
        // scales by 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        matrix.postScale(target / scale, target / scale, focusX, focusY);
        scale = target;
        keepInView();
    }

    private void keepInView() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // Maps the image bounds through the matrix to find where the image sits on screen.
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    /**
     * Returns the move along one axis. A short image is centered: for size 1000, start 100 and end
     * 500 it returns 200. A long image has any gap closed: for start 50 and end 2050 it returns
     * -50.
     */
    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
