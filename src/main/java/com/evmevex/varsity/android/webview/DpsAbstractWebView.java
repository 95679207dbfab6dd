package com.evmevex.varsity.android.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.WebView;

import com.evmevex.varsity.android.jsapi.ReadingApiMediator;
import com.evmevex.varsity.android.web.DpsWebChromeClient;
import com.evmevex.varsity.android.web.WebViewUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Base of the web views inside a folio. It loads pages through {@link DpsWebViewClient}, which
 * injects the scripts of {@code assets/webview} into every page; the scripts reach the app through
 * {@link DpsWebViewJavascriptInterface}, added as {@value #JAVASCRIPT_INTERFACE_NAME}: links that
 * open a new window (or leave the web) go to {@code openInNewWindow}, and touches on the page are
 * reported to this view, which keeps a gesture on an element that handles touches itself from the
 * views around it. Trusted content also gets the reading API, a {@link ReadingApiMediator} added
 * as {@value #READING_API_BRIDGE_NAME} (the name the library page uses for its own). Taps reach
 * {@link DpsWebViewGestureListener}: a tap on a hidden view loads its content.
 */
public abstract class DpsAbstractWebView extends WebView implements JavascriptEventHandler
{
    /** The name the scripts of assets/webview call. */
    static final String JAVASCRIPT_INTERFACE_NAME = "_dps_webview_bridge";

    /** The name trusted pages call the reading API by. */
    static final String READING_API_BRIDGE_NAME = "_adobedps_native_bridge";

    /** How long the page waits for an answer to api15CanScroll. */
    private static final long CAN_SCROLL_TIMEOUT_MILLIS = 100;

    /**
     * Bound to the main looper, so callbacks from the JavaScript thread touch the view only on the
     * main thread.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final GestureDetector _gestureDetector;
    /**
     * Read and written only on the main thread: onTouchEvent reads it, and onJSEvent sets it
     * through _handler.
     */
    private GestureTarget _gestureTarget = GestureTarget.UNKNOWN;

    /**
     * @param overlayId      the overlay the view shows, reported with the links opened from it;
     *                       null outside an overlay
     * @param trustedContent whether the page may use the reading API
     */
    protected DpsAbstractWebView(Context context, String overlayId, boolean trustedContent)
    {
        super(context);
        new WebViewUtils().applyViewerConfig(this);
        // Folio content is read from the folio's folder.
        getSettings().setAllowFileAccess(true);
        setWebViewClient(new DpsWebViewClient());
        setWebChromeClient(new DpsWebChromeClient());
        // Added before any page loads; an interface added later takes effect only from the next
        // page load.
        addJavascriptInterface(new DpsWebViewJavascriptInterface(this, overlayId), JAVASCRIPT_INTERFACE_NAME);
        if (trustedContent)
        {
            addJavascriptInterface(new ReadingApiMediator(this), READING_API_BRIDGE_NAME);
        }

        final DpsWebViewGestureListener gestureListener = new DpsWebViewGestureListener(this);
        _gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent event)
            {
                return gestureListener.onDown(event);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event)
            {
                return gestureListener.onSingleTapConfirmed(event);
            }
        });
    }

    /**
     * Whether the view, once visible, takes the reader's touches.
     */
    public abstract boolean isUserInteractionEnabled();

    /**
     * Starts loading the view's content, if it is not loaded or loading yet.
     *
     * @return true when loading started
     */
    public abstract boolean loadContent();

    /**
     * Called when a page has loaded and its scripts have been injected.
     */
    public abstract void onPageFinished();

    /**
     * A visible view that takes touches passes them to the page; the gesture listener sees them
     * all, and a gesture the page keeps for itself is not taken over by the views around.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The detector sees every touch first, whether or not the view is hidden, so a tap on a
        // hidden view still reaches the gesture listener.
        boolean handled = onGestureEvent(event);
        if (getVisibility() == VISIBLE && isUserInteractionEnabled())
        {
            if (_gestureTarget == GestureTarget.WEBVIEW && getParent() != null)
            {
                // The parent clears this request when a new gesture starts, so it is made again on
                // each event while the page holds the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // super runs even when the detector handled the event, so the page still gets it.
            handled = super.onTouchEvent(event) || handled;
        }
        return handled;
    }

    /**
     * Passes a touch to the gesture listener; subclasses call it for touches that reach them
     * while the view is hidden.
     */
    protected boolean onGestureEvent(MotionEvent event)
    {
        return _gestureDetector.onTouchEvent(event);
    }

    /**
     * A touch the page reports, on the JavaScript thread: a touch that starts on an element that
     * handles touches itself gives the gesture to the page, any other to the folio.
     */
    @Override
    public void onJSEvent(String type, int eventX, int eventY, int velocityX, int velocityY, boolean isAdobeElement)
    {
        final GestureTarget target;
        if ("touchstart".equals(type))
        {
            target = isAdobeElement ? GestureTarget.WEBVIEW : GestureTarget.CENTRAL;
        }
        else if ("touchend".equals(type) || "touchcancel".equals(type))
        {
            target = GestureTarget.UNKNOWN;
        }
        else
        {
            // Other types, touchmove included, leave the target as it is.
            return;
        }
        // The JavaScript interface is called off the main thread, while the target and the parent
        // are only used on it.
        _handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                _gestureTarget = target;
                ViewParent parent = getParent();
                if (target == GestureTarget.WEBVIEW && parent != null)
                {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
        });
    }

    /**
     * Whether the page can scroll against the given finger velocity, asked on the JavaScript
     * thread and answered from the main thread (false when no answer comes in time).
     */
    @Override
    public boolean canScroll(int eventX, int eventY, final int velocityX, final int velocityY)
    {
        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // The page moves against the finger, so a positive velocity asks about scrolling
                // in the negative direction. An axis with zero velocity does not count.
                return (velocityX != 0 && canScrollHorizontally(-velocityX)) || (velocityY != 0 && canScrollVertically(-velocityY));
            }
        });
        _handler.post(task);
        try
        {
            // Blocks the JavaScript thread for up to 100 ms. Called on the main thread, it would
            // wait on itself, always time out and answer false.
            return task.get(CAN_SCROLL_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        }
        catch (Exception e)
        {
            // cancel(false) stops a task still in the queue from running later, but does not
            // interrupt one that is already running.
            task.cancel(false);
            return false;
        }
    }
}
