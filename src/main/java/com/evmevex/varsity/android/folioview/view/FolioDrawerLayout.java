/*
 * Routes touches on the folio view between the table-of-contents drawer, the children under the
 * finger and one gesture listener. The tap detector sees each event while the drawer is closed,
 * and onInterceptTouchEvent and onTouchEvent share the down point, the last point, the velocity
 * tracker and two flags that startGesture sets on each down and endGesture clears on up or cancel.
 * When a child took the down, a drag is stolen from it only once the listener accepted the down,
 * the finger passed the touch slop and canScroll finds no child that can scroll that way.
 * onTouchEvent then reports each move's step and, on release, the velocity. The drawer must be
 * found in onFinishInflate before layout or the drawer methods run.
 */
package com.evmevex.varsity.android.folioview.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.folioview.gesture.OnGestureListener;

/**
 * Top-level layout of the folio view: the pages, with the table of contents (the child with id
 * view_toc) as a drawer that slides in from the left over them. While the drawer is open a touch
 * outside it closes it. Otherwise the layout hands the gestures on the pages to its
 * {@link OnGestureListener}: confirmed single taps, and drags that no view under the finger can
 * scroll itself, step by step, with the release speed at the end.
 */
public class FolioDrawerLayout extends FrameLayout
{
    /**
     * Fed events before the children see them, so confirmed single taps reach the listener even
     * when a child consumes the touch.
     */
    private final GestureDetector _tapDetector;
    private final int _touchSlop;
    private View _drawer = null;
    /**
     * Kept apart from the drawer's visibility: closeDrawer clears it at once while the drawer is
     * still sliding out.
     */
    private boolean _drawerOpen = false;
    private OnGestureListener _gestureListener = null;

    private VelocityTracker _velocityTracker = null;
    /**
     * Set only when the listener's onDown returned true for the current down; without it no drag
     * starts.
     */
    private boolean _gestureTaken = false;
    private boolean _dragging = false;
    /**
     * The down point fixes the slop distance and canScroll's direction; the last point gives the
     * per-move steps.
     */
    private float _downX;
    private float _downY;
    private float _lastX;
    private float _lastY;

    public FolioDrawerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        _tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event)
            {
                return _gestureListener != null && _gestureListener.onSingleTapConfirmed(event);
            }
        });
    }

    public void setGestureListener(OnGestureListener gestureListener)
    {
        _gestureListener = gestureListener;
    }

    public boolean isDrawerOpen()
    {
        return _drawerOpen;
    }

    public void openDrawer()
    {
        _drawerOpen = true;
        _drawer.setVisibility(View.VISIBLE);
        _drawer.bringToFront();
        _drawer.animate().translationX(0);
    }

    public void closeDrawer()
    {
        _drawerOpen = false;
        // The drawer is hidden only when the slide ends, and only if openDrawer was not called
        // meanwhile.
        _drawer.animate().translationX(-_drawer.getWidth()).withEndAction(new Runnable()
        {
            @Override
            public void run()
            {
                if (!_drawerOpen)
                {
                    _drawer.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The layout must hold a child with this id; the other methods use the drawer with no null
        // check.
        _drawer = findViewById(R.id.view_toc);
        _drawer.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if (!_drawerOpen)
        {
            // Repeated at each layout so a closed drawer stays exactly its own width off the left
            // edge, even after its width changes.
            _drawer.setTranslationX(-_drawer.getWidth());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if (!_drawerOpen)
        {
            // Skipped while the drawer is open, so a touch that closes it is not also reported as
            // a tap on the pages.
            _tapDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (_drawerOpen)
        {
            // Touches on the drawer go to it; one beside it closes it.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getX() > _drawer.getRight())
            {
                closeDrawer();
                return true;
            }
            return false;
        }
        trackVelocity(event);
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                startGesture(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                // Deltas are down minus current: a finger going from x 300 to 260 gives dx 40, and
                // canScroll asks whether a child can scroll towards direction 1.
                if (_gestureTaken && !_dragging && isPastSlop(event)
                        && !canScroll(this, Math.round(_downX - event.getX()), Math.round(_downY - event.getY()), event.getX(), event.getY()))
                {
                    _dragging = true;
                    _lastX = event.getX();
                    _lastY = event.getY();
                }
                // Returning true takes the rest of the gesture: the child gets a cancel and later
                // events come to onTouchEvent.
                return _dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (_drawerOpen)
        {
            return true;
        }
        // A down already seen by onInterceptTouchEvent has a tracker and is not added twice.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN || _velocityTracker == null)
        {
            // Events that came here without passing the interception (no child took the touch).
            trackVelocity(event);
        }
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                startGesture(event);
                // Returning false when the listener refused the down lets the touch fall through
                // to views behind.
                return _gestureTaken;
            case MotionEvent.ACTION_MOVE:
                // No canScroll check here: no child took the down, so none is left to scroll.
                if (!_dragging && _gestureTaken && isPastSlop(event))
                {
                    _dragging = true;
                }
                if (_dragging)
                {
                    _gestureListener.allowScroll(new OnGestureListener.Vector2D(Math.round(_lastX - event.getX()),
                            Math.round(_lastY - event.getY())));
                    _lastX = event.getX();
                    _lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (_dragging)
                {
                    OnGestureListener.Vector2D velocity = new OnGestureListener.Vector2D(0, 0);
                    if (event.getActionMasked() == MotionEvent.ACTION_UP)
                    {
                        // Units of 1000 give pixels per second, negated to match the step sign, so
                        // a flick to the left gives a positive x; a cancel keeps zero.
                        _velocityTracker.computeCurrentVelocity(1000);
                        velocity = new OnGestureListener.Vector2D(Math.round(-_velocityTracker.getXVelocity()),
                                Math.round(-_velocityTracker.getYVelocity()));
                    }
                    _gestureListener.onScrollEnd(velocity);
                }
                endGesture();
                return true;
            default:
                return true;
        }
    }

    private void startGesture(MotionEvent event)
    {
        _downX = _lastX = event.getX();
        _downY = _lastY = event.getY();
        _dragging = false;
        // With no listener, or one returning false, the whole gesture stays out of dragging.
        _gestureTaken = _gestureListener != null && _gestureListener.onDown(event);
    }

    private void endGesture()
    {
        _dragging = false;
        _gestureTaken = false;
        if (_velocityTracker != null)
        {
            // Recycled at each gesture's end; trackVelocity obtains a fresh tracker on the next
            // event.
            _velocityTracker.recycle();
            _velocityTracker = null;
        }
    }

    private void trackVelocity(MotionEvent event)
    {
        if (_velocityTracker == null)
        {
            _velocityTracker = VelocityTracker.obtain();
        }
        _velocityTracker.addMovement(event);
    }

    private boolean isPastSlop(MotionEvent event)
    {
        // Straight-line distance from the down point: 6 px across and 8 px down is 10, past a slop
        // of 8.
        return Math.hypot(_downX - event.getX(), _downY - event.getY()) > _touchSlop;
    }

    /**
     * Whether a view under the point (in the group's coordinates) can scroll itself in the main
     * direction of the drag, so that the drag is left to it.
     */
    private boolean canScroll(ViewGroup group, int dx, int dy, float x, float y)
    {
        Rect hit = new Rect();
        // Topmost children first, as touches are dispatched.
        for (int index = group.getChildCount() - 1; index >= 0; index--)
        {
            View child = group.getChildAt(index);
            // The drawer is skipped because it may still be visible while sliding out.
            if (child == _drawer || child.getVisibility() != View.VISIBLE)
            {
                continue;
            }
            child.getHitRect(hit);
            // The point plus the group's scroll is in the coordinates of the children's hit rects.
            float groupX = x + group.getScrollX();
            float groupY = y + group.getScrollY();
            if (!hit.contains(Math.round(groupX), Math.round(groupY)))
            {
                continue;
            }
            // The larger component picks the axis, and a tie counts as horizontal: dx 40, dy -30
            // checks scrolling right.
            boolean horizontal = Math.abs(dx) >= Math.abs(dy);
            if (horizontal ? child.canScrollHorizontally(dx > 0 ? 1 : -1) : child.canScrollVertically(dy > 0 ? 1 : -1))
            {
                return true;
            }
            // Recurses with the point made relative to the child's top left, so scrollers nested
            // deeper are found too.
            if (child instanceof ViewGroup && canScroll((ViewGroup) child, dx, dy, groupX - hit.left, groupY - hit.top))
            {
                return true;
            }
        }
        return false;
    }
}
