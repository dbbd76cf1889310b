package com.telriza.rakulpreetsingh.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Pinch-to-zoom (1x..4x about the pinch's focal point) and panning while zoomed, computed
 * directly from pointer positions so no Context is needed. Each gesture is measured from a
 * baseline taken when it starts (or when a finger is added or lifted), and the transform is
 * rebuilt from the baseline on every move, so rounding never accumulates.
 */
public class AnimatedZoomableController implements ZoomableController {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    /** Scales this close to 1 are treated as "not zoomed" and snap to the identity. */
    private static final float SCALE_EPSILON = 1e-3f;

    private final Matrix transform = new Matrix();
    private final Matrix startTransform = new Matrix();
    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();
    private final RectF mapped = new RectF();
    private final float[] values = new float[9];

    private Listener listener;
    private boolean enabled = true;

    // Gesture baseline: the tracked pointer ids (-1 = none), their focal point and spread.
    private int firstId = -1;
    private int secondId = -1;
    private float startFocusX;
    private float startFocusY;
    private float startSpan;

    public static AnimatedZoomableController newInstance() {
        return new AnimatedZoomableController();
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            firstId = secondId = -1;
            transform.reset();
            notifyChanged();
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public float getScaleFactor() {
        return scaleOf(transform);
    }

    @Override
    public void setImageBounds(RectF bounds) {
        imageBounds.set(bounds);
    }

    @Override
    public void setViewBounds(RectF bounds) {
        if (!viewBounds.equals(bounds)) {
            // A new view size (e.g. rotation) invalidates the old zoom; start over unzoomed.
            viewBounds.set(bounds);
            transform.reset();
            notifyChanged();
        }
    }

    @Override
    public Matrix getTransform() {
        return transform;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                startGesture(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                startGesture(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                updateGesture(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstId = secondId = -1;
                break;
            default:
                break;
        }
        // Claim the whole stream so that a second finger arriving later still reaches us.
        return true;
    }

    /** Takes a new baseline from the first two pointers, skipping the one at {@code skipIndex}. */
    private void startGesture(MotionEvent event, int skipIndex) {
        firstId = secondId = -1;
        for (int i = 0; i < event.getPointerCount() && secondId == -1; i++) {
            if (i == skipIndex) {
                continue;
            }
            if (firstId == -1) {
                firstId = event.getPointerId(i);
            } else {
                secondId = event.getPointerId(i);
            }
        }
        if (firstId == -1) {
            return;
        }
        int a = event.findPointerIndex(firstId);
        int b = secondId == -1 ? a : event.findPointerIndex(secondId);
        startFocusX = (event.getX(a) + event.getX(b)) / 2f;
        startFocusY = (event.getY(a) + event.getY(b)) / 2f;
        startSpan = span(event, a, b);
        startTransform.set(transform);
    }

    private void updateGesture(MotionEvent event) {
        if (firstId == -1) {
            return;
        }
        int a = event.findPointerIndex(firstId);
        int b = secondId == -1 ? a : event.findPointerIndex(secondId);
        if (a < 0 || b < 0) {
            startGesture(event, -1);
            return;
        }
        float focusX = (event.getX(a) + event.getX(b)) / 2f;
        float focusY = (event.getY(a) + event.getY(b)) / 2f;

        transform.set(startTransform);
        if (secondId != -1 && startSpan > 0f) {
            float startScale = scaleOf(startTransform);
            float target = startScale * span(event, a, b) / startSpan;
            target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, target));
            float factor = target / startScale;
            transform.postScale(factor, factor, startFocusX, startFocusY);
        }
        // Move the content under the starting focal point to the current focal point.
        transform.postTranslate(focusX - startFocusX, focusY - startFocusY);

        if (scaleOf(transform) <= MIN_SCALE + SCALE_EPSILON) {
            transform.reset();
        } else {
            keepInsideView();
        }
        notifyChanged();
    }

    /** Shifts the transform so the zoomed image covers the view (or is centred where smaller). */
    private void keepInsideView() {
        if (viewBounds.isEmpty()) {
            return;
        }
        mapped.set(imageBounds.isEmpty() ? viewBounds : imageBounds);
        transform.mapRect(mapped);
        float dx = correction(mapped.left, mapped.right, viewBounds.left, viewBounds.right);
        float dy = correction(mapped.top, mapped.bottom, viewBounds.top, viewBounds.bottom);
        transform.postTranslate(dx, dy);
    }

    private static float correction(float start, float end, float viewStart, float viewEnd) {
        if (end - start <= viewEnd - viewStart) {
            return (viewStart + viewEnd - start - end) / 2f;
        }
        if (start > viewStart) {
            return viewStart - start;
        }
        if (end < viewEnd) {
            return viewEnd - end;
        }
        return 0f;
    }

    private static float span(MotionEvent event, int a, int b) {
        float dx = event.getX(a) - event.getX(b);
        float dy = event.getY(a) - event.getY(b);
        return (float) Math.hypot(dx, dy);
    }

    private float scaleOf(Matrix matrix) {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onTransformChanged(transform);
        }
    }
}
