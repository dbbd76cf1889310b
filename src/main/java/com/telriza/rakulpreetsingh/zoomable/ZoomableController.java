package com.telriza.rakulpreetsingh.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Turns touch events into a 2D transform (scale and translation, no rotation) that a view
 * applies when drawing its content. All coordinates are in the view's own coordinate space.
 */
public interface ZoomableController {

    /** Told whenever {@link #getTransform()} has changed, so the view can redraw. */
    interface Listener {
        void onTransformChanged(Matrix transform);
    }

    void setListener(Listener listener);

    /** A disabled controller ignores touches and shows the content untransformed. */
    void setEnabled(boolean enabled);

    boolean isEnabled();

    /** Current zoom factor: 1 when not zoomed, larger when zoomed in. */
    float getScaleFactor();

    /** Returns true when the controller takes part in the gesture the event belongs to. */
    boolean onTouchEvent(MotionEvent event);

    /** Bounds of the drawn image, in view coordinates, before the transform is applied. */
    void setImageBounds(RectF imageBounds);

    /** Bounds of the view itself, usually (0, 0, width, height). */
    void setViewBounds(RectF viewBounds);

    /** The transform to concatenate onto the canvas. Callers must not modify it. */
    Matrix getTransform();
}
