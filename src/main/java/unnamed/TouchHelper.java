/*
 * Turns one view's touch stream into a drag, pinch or twist by writing the view's translation,
 * scale and rotation directly. ACTION_DOWN records the anchor, raises the view and marks it
 * selected through the callback. Later moves either translate by raw screen deltas or, with two
 * fingers, set scale and rotation relative to the state captured when the second finger landed. A
 * callback must be set before use, and a listener as well when photo mode is on.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drags a view with one finger, and scales and rotates it with two.
 */
public class TouchHelper implements View.OnTouchListener {

    public interface Callback {
        void onTouchCallback(View v);

        void onTouchUpCallback(View v);
    }

    public interface Listener {
        /** True leaves the view alone for this event. */
        boolean shouldPassThrough(View v, MotionEvent event);

        void onStartDrag(View v, MotionEvent event);
    }

    private boolean moveEnabled;
    private boolean photoMode;
    private Callback callback;
    private GestureDetector gestureDetector;
    private Listener listener;

    // Last raw point of the single moving finger; reanchor after a finger lifts
    private float lastX, lastY;
    /**
     * Set when a finger lifts, because the remaining pointer may be a different finger whose raw
     * position differs from lastX and lastY.
     */
    private boolean reanchor;
    // State when the second finger came down
    private float startDistance, startAngle, startScaleX, startScaleY, startRotation;

    /**
     * When off, the finger is still tracked but the view stays in place.
     */
    public TouchHelper setMoveEnabled(boolean moveEnabled) {
        this.moveEnabled = moveEnabled;
        return this;
    }

    public TouchHelper setPhotoMode(boolean photoMode) {
        this.photoMode = photoMode;
        return this;
    }

    public TouchHelper setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public TouchHelper setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
        return this;
    }

    public TouchHelper setTouchListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector != null) {
            // The detector sees every event, including ones the listener passes through.
            gestureDetector.onTouchEvent(event);
        }
        if (photoMode && listener.shouldPassThrough(v, event)) {
            // Passed-through events are still consumed, so the view keeps receiving the gesture.
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view moves under the finger, which
                // would shift its local coordinates.
                lastX = event.getRawX();
                lastY = event.getRawY();
                reanchor = false;
                // On top, so the create screen's last-child lookups find the touched view
                v.bringToFront();
                // The callback clears every border, so the selection mark comes after it
                callback.onTouchCallback(v);
                if (v instanceof StickerView) {
                    ((StickerView) v).setBorderVisibility(true);
                } else if (v instanceof TextStickerView) {
                    ((TextStickerView) v).setBorderVisibility(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A third finger landing re-baselines from pointers 0 and 1 again.
                float[] start = pointsInParent(v, event);
                startDistance = distance(start);
                startAngle = angle(start);
                startScaleX = v.getScaleX();
                startScaleY = v.getScaleY();
                startRotation = v.getRotation();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                reanchor = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    if (reanchor) {
                        // The first single-finger move after a lift only re-anchors, so the view
                        // does not jump by the distance between the fingers.
                        reanchor = false;
                    } else if (moveEnabled) {
                        v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
                        v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
                        if (photoMode) {
                            listener.onStartDrag(v, event);
                        }
                    }
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                } else {
                    float[] now = pointsInParent(v, event);
                    // Fingers 100 apart at the start and 150 now give ratio 1.5, so scale 1
                    // becomes 1.5; turning from 0 to 30 degrees adds 30 to the start rotation.
                    float ratio = distance(now) / startDistance;
                    v.setScaleX(startScaleX * ratio);
                    v.setScaleY(startScaleY * ratio);
                    v.setRotation(startRotation + angle(now) - startAngle);
                }
                break;
            case MotionEvent.ACTION_UP:
                callback.onTouchUpCallback(v);
                break;
        }
        // Returning true for every action keeps the view as the target for the rest of the
        // gesture.
        return true;
    }

    // The first two pointers in the parent's coordinates, so the view's own scale and rotation
    // don't skew the measure
    private static float[] pointsInParent(View v, MotionEvent event) {
        float[] p = {event.getX(0), event.getY(0), event.getX(1), event.getY(1)};
        // getMatrix applies the view's own scale, rotation and translation to the local points, so
        // an already rotated view does not shift the measured finger angle.
        v.getMatrix().mapPoints(p);
        return p;
    }

    private static float distance(float[] p) {
        return (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
    }

    private static float angle(float[] p) {
        return (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
    }
}
