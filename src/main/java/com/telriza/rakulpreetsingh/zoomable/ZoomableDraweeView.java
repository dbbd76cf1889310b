/*
 * Draws a DraweeView through a zoom transform. After layout, size changes and each touch-down it
 * passes the current view and image bounds to its controller, redraws whenever the controller
 * reports a new transform, and concatenates that transform onto the canvas in onDraw. Touches
 * reach the controller first when it is set and enabled. Once the controller claims them and the
 * image is zoomed or several fingers are down, the parent is asked not to intercept. Without a
 * controller the view draws and handles touches as a plain DraweeView.
 */
package com.telriza.rakulpreetsingh.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeView;

/**
 * A DraweeView that draws its image through a {@link ZoomableController}'s transform and feeds
 * the controller its touch events and bounds.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {

    private final RectF viewBounds = new RectF();
    private final RectF imageBounds = new RectF();
    /**
     * One shared listener, so setZoomableController can detach it from the old controller and
     * attach it to the new one.
     */
    private final ZoomableController.Listener redrawOnChange = new ZoomableController.Listener() {
        @Override
        public void onTransformChanged(Matrix transform) {
            invalidate();
        }
    };

    private ZoomableController zoomableController;

    public ZoomableDraweeView(Context context) {
        super(context);
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).build());
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A default hierarchy so the view is usable before the app installs its own.
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).build());
    }

    /**
     * The old controller is detached first so its changes no longer redraw this view. Bounds go to
     * the new controller at once so it starts from the current size, and passing null returns the
     * view to plain drawing.
     */
    public void setZoomableController(ZoomableController controller) {
        if (zoomableController != null) {
            zoomableController.setListener(null);
        }
        zoomableController = controller;
        if (controller != null) {
            controller.setListener(redrawOnChange);
            updateBounds();
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateBounds();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    private void updateBounds() {
        if (zoomableController == null) {
            return;
        }
        viewBounds.set(0, 0, getWidth(), getHeight());
        // Emptied before reading, so a hierarchy that reports nothing leaves it empty rather than
        // stale.
        imageBounds.setEmpty();
        if (hasHierarchy()) {
            getHierarchy().getActualImageBounds(imageBounds);
        }
        // With no image bounds yet, the whole view stands in. Example: a 1080x1920 view whose
        // image has not loaded gives image bounds 0,0,1080,1920.
        if (imageBounds.isEmpty()) {
            imageBounds.set(viewBounds);
        }
        zoomableController.setViewBounds(viewBounds);
        zoomableController.setImageBounds(imageBounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (zoomableController == null) {
            super.onDraw(canvas);
            return;
        }
        // save and restoreToCount confine the transform to this view's drawing and undo any extra
        // saves left by super.onDraw.
        int save = canvas.save();
        canvas.concat(zoomableController.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ZoomableController controller = zoomableController;
        if (controller != null && controller.isEnabled()) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // The image may have loaded (and changed size) since the last layout.
                updateBounds();
            }
            if (controller.onTouchEvent(event)) {
                // One finger on an unzoomed image leaves the parent free, so a pager can still
                // swipe. A scale above 1 or a second finger keeps the gesture here.
                if (controller.getScaleFactor() > 1f || event.getPointerCount() > 1) {
                    // Keep a scrolling parent (e.g. a pager) from stealing a pinch or a pan.
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                return true;
            }
        }
        // Reached with no controller, a disabled one, or one that declined the event.
        return super.onTouchEvent(event);
    }
}
