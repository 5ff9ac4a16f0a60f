/*
 * Turns pinch gestures into scaling of the image matrix, bounded by a running zoom total. On the
 * first scale event it copies the matrix that ImageView computed for its current scale type and
 * switches to MATRIX, so zooming starts from the fitted picture. Each later event clamps its
 * factor so the total stays between 1 and 4.
 */
package com.talrorel.mobile;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that a pinch zooms between the fitted size and four times it, about the fingers.
 */
public class ZoomableImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    /**
     * Product of all applied factors; 1 is the size when zooming began.
     */
    private float zoom = 1f;
    private final ScaleGestureDetector detector;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                if (getScaleType() != ScaleType.MATRIX) {
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Keeps zoom times factor within 1 to 4; for example, zoom 3 with a pinch factor
                // of 1.5 is cut to 4/3, ending at exactly 4.
                float factor = Math.max(1f / zoom, Math.min(d.getScaleFactor(), 4f / zoom));
                zoom *= factor;
                matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Always true, so the detector keeps getting the move events it needs; the superclass
        // never sees touches, so click handling does not run.
        return true;
    }
}
