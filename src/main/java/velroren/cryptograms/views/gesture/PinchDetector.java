/*
 * Turns touch events into pinch steps for a PinchListener. A copy of the event at which a second
 * finger touched down is kept as the baseline. Each later move compares the two-finger distance in
 * the baseline and in the current event. When that distance has changed by more than the touch
 * slop, both distances are reported and the current event becomes the new baseline. A down,
 * pointer-up or cancel, or an event with more than two pointers, drops the baseline.
 */
package velroren.cryptograms.views.gesture;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class PinchDetector {

    private final PinchListener listener;

    private MotionEvent lastEvent;

    public PinchDetector(PinchListener listener) {
        this.listener = listener;
    }

    private boolean dispatchScale(MotionEvent motionEvent1, MotionEvent motionEvent2) {
        if (motionEvent1 == null || motionEvent2 == null) return false;
        final float distance1 = (float) Math.sqrt(Math.pow(motionEvent1.getX(0) - motionEvent1.getX(1), 2) + Math.pow(motionEvent1.getY(0) - motionEvent1.getY(1), 2));
        final float distance2 = (float) Math.sqrt(Math.pow(motionEvent2.getX(0) - motionEvent2.getX(1), 2) + Math.pow(motionEvent2.getY(0) - motionEvent2.getY(1), 2));
        final int touchSlop = ViewConfiguration.getTouchSlop();
        // Changes within the touch slop are ignored and the baseline is kept, so a slow pinch
        // accumulates: with a slop of 8, going from 100 to 105 is not reported, but a later 110
        // is.
        if (Math.abs(distance1 - distance2) <= touchSlop) return false;
        listener.onScale(distance1, distance2);
        return true;
    }

    public boolean isTracking() {
        return this.lastEvent != null;
    }

    @SuppressLint("Recycle")
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            final int pointerCount = ev.getPointerCount();
            if (pointerCount > 0 && pointerCount <= 2) {
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        this.lastEvent = null;
                        return false;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (this.lastEvent != null && dispatchScale(lastEvent, ev)) {
                            // The copy from MotionEvent.obtain outlives ev once the system reuses
                            // it; it replaces the baseline only when a step was reported.
                            this.lastEvent = MotionEvent.obtain(ev);
                        }
                        // Moves with one or two pointers are reported as handled even when no
                        // baseline exists.
                        return true;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        this.lastEvent = MotionEvent.obtain(ev);
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        this.lastEvent = null;
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                        this.lastEvent = null;
                        break;
                }
            } else {
                this.lastEvent = null;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
