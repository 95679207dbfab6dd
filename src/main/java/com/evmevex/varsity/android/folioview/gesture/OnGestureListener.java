package com.evmevex.varsity.android.folioview.gesture;

import android.view.MotionEvent;

/**
 * Gesture callbacks of the folio view. The folio view asks its listener whether it takes a gesture
 * that starts, tells it of confirmed single taps, and hands it each scroll step of a drag, of which
 * the listener takes the part it lets through; at the end of the drag it gets the release velocity.
 */
public interface OnGestureListener
{
    /**
     * @return whether the listener takes the gesture that starts with this touch
     */
    boolean onDown(MotionEvent event);

    /**
     * @return whether the listener used the tap
     */
    boolean onSingleTapConfirmed(MotionEvent event);

    /**
     * @param delta the scroll step, in pixels; positive to go on (the finger moves left or up)
     * @return the part of the step the listener lets through
     */
    Vector2D allowScroll(Vector2D delta);

    /**
     * The drag has ended.
     *
     * @param velocity the release speed in pixels per second, with the sign of a scroll step
     */
    void onScrollEnd(Vector2D velocity);

    /** A pair of whole numbers: a scroll step or a speed. */
    class Vector2D
    {
        /**
         * Whole pixels or pixels per second. Fields are final, so a listener returns a new vector
         * to change a step.
         */
        public final int x;
        public final int y;

        public Vector2D(int x, int y)
        {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * A listener that takes no gesture and no tap, lets every scroll through and ignores the end of
     * a drag; subclasses override what they need.
     */
    class SimpleOnGestureListener implements OnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent event)
        {
            // Not taking the gesture leaves it to the folio view.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event)
        {
            return false;
        }

        @Override
        public Vector2D allowScroll(Vector2D delta)
        {
            // Returning the step itself lets all of it through. Returning, for example, (0,
            // delta.y) would block sideways movement.
            return delta;
        }

        @Override
        public void onScrollEnd(Vector2D velocity)
        {
        }
    }
}
