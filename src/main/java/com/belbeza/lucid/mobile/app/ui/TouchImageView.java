/*
 * Shows a drawable through an image matrix that changes as the user pinches or drags. onTouchEvent
 * passes every event to a ScaleGestureDetector, which scales around the pinch focus, and to a
 * GestureDetector, which pans and turns single taps into clicks. zoom is kept next to imageMatrix
 * as the factor over the fitted size. Every change ends in applyMatrix, which pulls the image back
 * so that it covers or is centred in the view. setZoom and size changes rebuild the matrix from
 * the fitted state, which drops any pan.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view for the gallery: the image fits the view at zoom 1, can be pinched up to
 * {@link #MAX_ZOOM} and dragged while zoomed. A single tap is passed on as a click.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Upper bound on zoom. The lower bound is 1, the fitted size.
     */
    public static final float MAX_ZOOM = 4f;

    /**
     * The scale over the fitted size. onScale and setZoom keep it between 1 and MAX_ZOOM, and it
     * decides whether a drag pans.
     */
    public float zoom = 1f;
    public final Matrix imageMatrix = new Matrix();
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView uses the image matrix only with ScaleType.MATRIX, so without this line
        // setImageMatrix would have no effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: at zoom 3.5 with a scale factor of 1.5, target is min(4, 5.25) = 4 and
                // factor is 4 / 3.5 ≈ 1.14, so the matrix grows only as far as the cap.
                float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = target / zoom;
                zoom = target;
                // Scaling around the focus keeps the point under the fingers still.
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets GestureDetector follow the rest of the gesture, so
                // scrolls and taps get reported.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (zoom > 1f) {
                    // Scroll distances are old position minus new, so they are negated to move the
                    // image with the finger.
                    imageMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                    return true;
                }
                // At zoom 1 the drag is not handled, and onTouchEvent lets the parent intercept
                // it.
                return false;
            }
        });
    }

    /**
     * Sets the zoom; 1 shows the whole image centred in the view.
     */
    public void setZoom(float scale) {
        zoom = Math.max(1f, Math.min(MAX_ZOOM, scale));
        // Starts again from the fitted matrix, so any earlier pan or pinch is replaced by this
        // zoom about the view centre.
        fitImage();
        if (zoom != 1f) {
            imageMatrix.postScale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
        }
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the pager must not take the drag.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        }
        // Every event is consumed, so the view receives the whole gesture.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so the matrix is rebuilt at the current zoom. Any pan
        // is lost.
        setZoom(zoom);
    }

    /** Scales the drawable to fit the view and centres it. */
    private void fitImage() {
        imageMatrix.reset();
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // Leaves the identity matrix when there is no drawable to fit or the view has no size
            // yet.
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        // CENTER keeps the aspect ratio and centres the image inside the view.
        imageMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    /** Keeps the zoomed image covering the view (no panning past its edges), then shows it. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            imageMatrix.mapRect(bounds);
            float dx = 0, dy = 0;
            // Example for a view 1000 px wide: a mapped width of 800 at left 50 gives dx = 100 -
            // 50 = 50, which centres it. A width of 2000 at left 100 gives dx = -100. Left -1300
            // with right 700 gives dx = 300, which pulls the right edge to the view's edge.
            if (bounds.width() <= getWidth()) {
                dx = (getWidth() - bounds.width()) / 2f - bounds.left;
            } else if (bounds.left > 0) {
                dx = -bounds.left;
            } else if (bounds.right < getWidth()) {
                dx = getWidth() - bounds.right;
            }
            // The same rule, applied vertically.
            if (bounds.height() <= getHeight()) {
                dy = (getHeight() - bounds.height()) / 2f - bounds.top;
            } else if (bounds.top > 0) {
                dy = -bounds.top;
            } else if (bounds.bottom < getHeight()) {
                dy = getHeight() - bounds.bottom;
            }
            imageMatrix.postTranslate(dx, dy);
        }
        // Runs even without a drawable, so the view always gets the current imageMatrix.
        setImageMatrix(imageMatrix);
    }
}
