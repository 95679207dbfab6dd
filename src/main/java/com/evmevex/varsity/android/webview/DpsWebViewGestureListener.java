/*
 * Decides, for a DpsAbstractWebView, which touch gestures the view claims and what a tap on a
 * hidden view does. A down event starts overlay tracking and claims the gesture when the view is
 * hidden or accepts user interaction. A confirmed single tap on a hidden view loads its content
 * and, for an HTTP overlay, records a URL click. Scrolls pass through unchanged.
 */
package com.evmevex.varsity.android.webview;

import android.view.MotionEvent;
import android.view.View;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.analytics.TrackerService;
import com.evmevex.varsity.android.analytics.UrlDestination;
import com.evmevex.varsity.android.content.overlays.web.WebOverlayView;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.foliomodel.WebviewOverlay;
import com.evmevex.varsity.android.foliomodel.parser.OverlayType;
import com.evmevex.varsity.android.folioview.gesture.OnGestureListener;
import com.evmevex.varsity.android.utils.UriUtils;

import javax.inject.Inject;

/**
 * Handles gestures on a DpsAbstractWebView.
 */
public class DpsWebViewGestureListener extends OnGestureListener.SimpleOnGestureListener {
    @Inject TrackerService _trackerService;
    private final DpsAbstractWebView _dpsWebView;

    DpsWebViewGestureListener(DpsAbstractWebView dpsWebView) {
        _dpsWebView = dpsWebView;
        // Injection fills _trackerService, which onSingleTapConfirmed needs for click tracking.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Called when a tap begins.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        if (_dpsWebView instanceof WebOverlayView) {
            ((WebOverlayView) _dpsWebView).getTracker().trackStart(false);
        }

        // True when the view is hidden or interaction is enabled; e.g. a visible view with
        // interaction off returns false and does not claim the gesture.
        return _dpsWebView.getVisibility() != View.VISIBLE || _dpsWebView.isUserInteractionEnabled();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        boolean consumed = false;
        if (_dpsWebView.getVisibility() != View.VISIBLE) {
            if (_dpsWebView.loadContent()) {
                if (_dpsWebView instanceof WebOverlayView) {
                    WebOverlayView webOverlayView = (WebOverlayView) _dpsWebView;
                    WebviewOverlay webviewOverlay = webOverlayView.getFolioOverlay();
                    if (UriUtils.isHttpUri(webviewOverlay.uri)) {
                        _trackerService.trackURLClicks(
                                webviewOverlay.uri.toString(),
                                UrlDestination.IN_WEB_VIEWER,
                                webviewOverlay.id,
                                OverlayType.WEBVIEW
                        );
                    }
                }
            }
            // Any tap on a hidden view is consumed, even when loadContent returns false; taps on a
            // visible view return false.
            consumed = true;
        }
        return consumed;
    }

    @Override
    public OnGestureListener.Vector2D allowScroll(OnGestureListener.Vector2D delta) {
        DpsLog.d(DpsLogCategory.WEBVIEW, "WebOverlayView allowScroll [%d, %d]", delta.x, delta.y);
        // Returning the delta unchanged allows the full requested scroll on both axes.
        return delta;
    }

}
