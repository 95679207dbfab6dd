package com.evmevex.varsity.android.webview;

/**
 * Interface to handle JS events
 */
public interface JavascriptEventHandler {
    /**
     * Provide JS event info
     */
    void onJSEvent(
            final String type,
            final int eventX,
            final int eventY,
            final int velocityX,
            final int velocityY,
            final boolean isAdobeElement
    );

    /**
     * Delegate for API 15 devices to allow JS to get delegate.canScroll() response
     * synchronously.
     */
    boolean canScroll(final int eventX, final int eventY, final int velocityX, final int velocityY);
}
