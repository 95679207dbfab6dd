package com.evmevex.varsity.android.folioview.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.evmevex.varsity.android.utils.factories.ScrollerFactory;

/**
 * A container that scrolls its content, the child at index 0, in both directions and scales it
 * with a pinch (and, when enabled, a double tap). The content's size at scale 1 is set with
 * {@link #setDimensionsOfScrollableContent}; the content is drawn at the current scale from its top
 * left corner, and positions are in pixels of the scaled content. Single and double taps go first
 * to the gesture listener, which consumes them by returning true.
 */
public class ScrollView2D extends FrameLayout
{
    /** How the scroll position comes to rest after a fling. */
    public enum SnappingType
    {
        /** Wherever the fling ends. */
        NONE
    }

    /** Taps on the content. */
    public interface ScrollView2DGestureListener
    {
        boolean onSingleTapConfirmed(MotionEvent event);

        boolean onDoubleTap(MotionEvent event);
    }

    private final OverScroller _scroller;
    private final GestureDetector _gestureDetector;
    private final ScaleGestureDetector _scaleDetector;
    private final int _touchSlop;
    private ScrollView2DGestureListener _gestureListener = null;

    /**
     * Size of the content at scale 1, in pixels; 0 until set, so nothing scrolls before.
     */
    private float _contentWidth = 0;
    private float _contentHeight = 0;
    /**
     * Within the limits once setScale has run; it starts at 1, as do the limits.
     */
    private float _scale = 1f;
    private float _minScale = 1f;
    private float _defaultScale = 1f;
    private float _maxScale = 1f;
    private boolean _scalingEnabled = true;
    private boolean _scrollingEnabled = true;
    private boolean _doubletapEnabled = true;

    /**
     * Whether this view owns the current drag; set past the slop in a scrollable direction,
     * cleared on up or cancel.
     */
    private boolean _dragging = false;
    private float _downX;
    private float _downY;
    private float _lastX;
    private float _lastY;
    private ValueAnimator _zoomAnimator = null;

    public ScrollView2D(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _scroller = new ScrollerFactory().createOverScroller(context);
        _touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        _gestureDetector = new GestureDetector(context, new Gestures());
        _scaleDetector = new ScaleGestureDetector(context, new Pinch());
    }

    /** The content: the child at index 0, or null. */
    public View getContentView()
    {
        return getChildAt(0);
    }

    /**
     * Sets the size of the content at scale 1: the given width and height times their scales.
     */
    public void setDimensionsOfScrollableContent(SnappingType snappingType, int width, float xScale, int height, float yScale)
    {
        // A width of 600 with an xScale of 1.5 gives 900.
        _contentWidth = width * xScale;
        _contentHeight = height * yScale;
        // Clamps the current scroll to the new size, which may be smaller.
        scrollTo(getScrollX(), getScrollY());
    }

    /**
     * @param minScale the smallest scale a pinch reaches
     * @param defaultScale the scale {@link #setScaleToDefault()} returns to
     * @param maxScale the largest scale a pinch reaches
     * @param applyDefault whether the content takes the default scale now
     */
    public void setScalingLimits(float minScale, float defaultScale, float maxScale, boolean applyDefault)
    {
        // Limits given in either order are sorted: (3, 1) gives a minimum of 1 and a maximum of 3.
        _minScale = Math.min(minScale, maxScale);
        _maxScale = Math.max(minScale, maxScale);
        _defaultScale = clampScale(defaultScale);
        // Setting the current scale again clamps it to the new limits; a focus of 0, 0 keeps the
        // top left point of the view fixed.
        setScale(applyDefault ? _defaultScale : _scale, 0, 0);
    }

    public void setScaleToDefault()
    {
        setScale(_defaultScale, 0, 0);
    }

    public void setScalingEnabled(boolean scalingEnabled)
    {
        _scalingEnabled = scalingEnabled;
    }

    public void setScrollingEnabled(boolean scrollingEnabled)
    {
        _scrollingEnabled = scrollingEnabled;
    }

    /** Whether a double tap the listener does not consume zooms in (or back out). */
    public void setDoubletapEnabled(boolean doubletapEnabled)
    {
        _doubletapEnabled = doubletapEnabled;
    }

    public void setGestureListener(ScrollView2DGestureListener gestureListener)
    {
        _gestureListener = gestureListener;
    }

    /** Stops a fling or a zoom that is going on, where it is. */
    public void finishAnimation()
    {
        _scroller.abortAnimation();
        if (_zoomAnimator != null)
        {
            _zoomAnimator.cancel();
            _zoomAnimator = null;
        }
    }

    /** Scrolls to a position in pixels of the scaled content, kept within the content. */
    public void scrollToScaledPosition(int x, int y)
    {
        scrollTo(x, y);
    }

    @Override
    public void scrollTo(int x, int y)
    {
        // Every scroll, from drags, flings and scaling alike, ends within 0 and the maximum on
        // each axis.
        super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), Math.max(0, Math.min(y, getMaxScrollY())));
    }

    @Override
    public boolean canScrollHorizontally(int direction)
    {
        return _scrollingEnabled && (direction > 0 ? getScrollX() < getMaxScrollX() : getScrollX() > 0);
    }

    @Override
    public boolean canScrollVertically(int direction)
    {
        return _scrollingEnabled && (direction > 0 ? getScrollY() < getMaxScrollY() : getScrollY() > 0);
    }

    @Override
    protected int computeHorizontalScrollRange()
    {
        // Never smaller than the view, matching a maximum scroll of 0 for content that fits.
        return Math.max(getWidth(), Math.round(_contentWidth * _scale));
    }

    @Override
    protected int computeVerticalScrollRange()
    {
        return Math.max(getHeight(), Math.round(_contentHeight * _scale));
    }

    @Override
    public void computeScroll()
    {
        if (_scroller.computeScrollOffset())
        {
            // Fling steps go through scrollTo and are clamped too; a frame is asked for until the
            // scroller finishes.
            scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // The content child may be new or laid out again, so the scale is set on it again and the
        // scroll clamped to the new size.
        applyScale();
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // The detectors see every event before the children do, so taps, flings and pinches are
        // noticed even when a child handles the touch.
        _gestureDetector.onTouchEvent(event);
        if (_scalingEnabled)
        {
            _scaleDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                if (!_scroller.isFinished())
                {
                    // A touch stops a fling and takes the gesture.
                    _scroller.abortAnimation();
                    _dragging = _scrollingEnabled;
                }
                // Otherwise the down is left to the children.
                return _dragging;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger takes the touch from the children for a pinch when scaling is
                // on.
                return _scalingEnabled;
            case MotionEvent.ACTION_MOVE:
                return startDragIfScrolling(event);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // During a pinch the drag point follows the finger without scrolling, so the
                // content does not jump when the pinch ends.
                if (_scaleDetector.isInProgress())
                {
                    _lastX = event.getX();
                    _lastY = event.getY();
                }
                else if (_dragging || startDragIfScrolling(event))
                {
                    scrollTo(getScrollX() + Math.round(_lastX - event.getX()), getScrollY() + Math.round(_lastY - event.getY()));
                    _lastX = event.getX();
                    _lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                _dragging = false;
                break;
            default:
                break;
        }
        // Always consumed, so the rest of the gesture keeps coming here.
        return true;
    }

    private void startTouch(MotionEvent event)
    {
        _downX = _lastX = event.getX();
        _downY = _lastY = event.getY();
        _dragging = false;
    }

    /** Starts a drag once the finger has moved past the slop in a direction the content scrolls. */
    private boolean startDragIfScrolling(MotionEvent event)
    {
        float dx = _downX - event.getX();
        float dy = _downY - event.getY();
        // Signum gives the direction on each axis: dx 12 and dy -3 ask whether the content scrolls
        // right or up. An axis with no movement asks about direction 0, which counts as towards
        // the start.
        if (!_dragging && Math.hypot(dx, dy) > _touchSlop
                && (canScrollHorizontally((int) Math.signum(dx)) || canScrollVertically((int) Math.signum(dy))))
        {
            _dragging = true;
            // The first step starts here, so the slop distance is not scrolled.
            _lastX = event.getX();
            _lastY = event.getY();
            if (getParent() != null)
            {
                // Keeps ancestors from intercepting the rest of the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return _dragging;
    }

    private int getMaxScrollX()
    {
        // Content 800 wide at scale 2 in a view 600 wide gives 1000; content that fits in the view
        // gives 0.
        return Math.max(0, Math.round(_contentWidth * _scale) - getWidth());
    }

    private int getMaxScrollY()
    {
        return Math.max(0, Math.round(_contentHeight * _scale) - getHeight());
    }

    private float clampScale(float scale)
    {
        return Math.max(_minScale, Math.min(scale, _maxScale));
    }

    /**
     * Sets the scale, keeping the content point under the focus (in view pixels) where it is.
     */
    private void setScale(float scale, float focusX, float focusY)
    {
        float oldScale = _scale;
        _scale = clampScale(scale);
        // The content point under the focus is found at the old scale and put back under the focus
        // at the new one: scroll 100, focus 200 and scale 1 give content x 300, so at scale 2 the
        // scroll becomes 400. The new scale is set first because the clamp in scrollTo uses it.
        float contentX = (getScrollX() + focusX) / oldScale;
        float contentY = (getScrollY() + focusY) / oldScale;
        applyScale();
        scrollTo(Math.round(contentX * _scale - focusX), Math.round(contentY * _scale - focusY));
        invalidate();
    }

    private void applyScale()
    {
        View content = getContentView();
        if (content != null)
        {
            // Pivot at the top left, so the content grows right and down, as the scroll positions
            // assume.
            content.setPivotX(0);
            content.setPivotY(0);
            content.setScaleX(_scale);
            content.setScaleY(_scale);
        }
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent event)
        {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event)
        {
            return _gestureListener != null && _gestureListener.onSingleTapConfirmed(event);
        }

        @Override
        public boolean onDoubleTap(final MotionEvent event)
        {
            if (_gestureListener != null && _gestureListener.onDoubleTap(event))
            {
                return true;
            }
            if (!_doubletapEnabled || !_scalingEnabled)
            {
                return false;
            }
            // Zooms to the largest scale, or back to the default one from there.
            float target = _scale < (_defaultScale + _maxScale) / 2 ? _maxScale : _defaultScale;
            // Stops a running fling or zoom first, so two animations do not drive the view at
            // once.
            finishAnimation();
            _zoomAnimator = ValueAnimator.ofFloat(_scale, target);
            _zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    // The focus is the tap point, so the tapped content stays under the finger.
                    setScale((Float) animation.getAnimatedValue(), event.getX(), event.getY());
                }
            });
            _zoomAnimator.start();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY)
        {
            // Only a drag this view owns flings; the velocities are reversed since the scroll
            // moves against the finger.
            if (_dragging && _scrollingEnabled && !_scaleDetector.isInProgress())
            {
                _scroller.fling(getScrollX(), getScrollY(), Math.round(-velocityX), Math.round(-velocityY), 0, getMaxScrollX(), 0,
                        getMaxScrollY());
                postInvalidateOnAnimation();
                return true;
            }
            return false;
        }
    }

    private class Pinch extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            if (_scalingEnabled && getParent() != null)
            {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // While this returns false, the detector reports no scaling.
            return _scalingEnabled;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // The factor is relative to the previous event, so it multiplies the current scale;
            // setScale clamps the result.
            setScale(_scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }
}
