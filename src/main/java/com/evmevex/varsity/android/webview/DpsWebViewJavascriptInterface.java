/*
 * Exposes methods to page JavaScript and turns the calls into app actions: opening links,
 * forwarding touch events and answering scroll queries. Link requests are dispatched by URI scheme
 * to the navigation controller or the external intent handler. Touch events and scroll checks go
 * to the JavascriptEventHandler given at construction. The overlay id travels with external links
 * for analytics.
 */
package com.evmevex.varsity.android.webview;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.google.common.base.Strings;
import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.foliomodel.parser.OverlayType;
import com.evmevex.varsity.android.folioview.controller.NavigationController;
import com.evmevex.varsity.android.utils.ExternalIntentHandler;

import javax.inject.Inject;

/**
 * Provides interface to passing information between JS and Java layers.
 */
public class DpsWebViewJavascriptInterface {
    @Inject NavigationController _navigationController;
    @Inject ExternalIntentHandler _externalIntentHandler;

    private JavascriptEventHandler _handler;
    private String _webOverlayId;

    public DpsWebViewJavascriptInterface(
            JavascriptEventHandler handler,
            String webOverlayId
    ) {
        // Injection runs before the null check, so a null handler still triggers graph injection
        // before the exception is thrown.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        if (handler == null) {
            throw new IllegalArgumentException("Handler cannot be null.");
        }

        _handler = handler;
        _webOverlayId = webOverlayId;
    }

    @JavascriptInterface
    public void openInNewWindow(final String url) {
        // Null or empty URLs are ignored without logging. Scheme matching ignores case, so NAVTO:x
        // and navto:x both reach handleNavToUri; a URI without a scheme matches none of the three
        // schemes and goes to handleUriWithAnalytics.
        if (!Strings.isNullOrEmpty(url)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", url);
            final Uri uri = Uri.parse(url);
            final String scheme = uri.getScheme();

            if ("navto".equalsIgnoreCase(scheme)) {
                // Methods marked @JavascriptInterface are called on a WebView background thread,
                // so navigation is posted to the main looper; the file branch and the fallback
                // branch run on the calling thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        _navigationController.handleNavToUri(uri);
                    }
                });
            } else if ("goto".equalsIgnoreCase(scheme)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        _navigationController.handleGoToUri(uri);
                    }
                });
            } else if ("file".equalsIgnoreCase(scheme)) {
                _externalIntentHandler.handleFileUri(uri);
            } else if (!_externalIntentHandler.handleUriWithAnalytics(
                    uri,
                    _webOverlayId,
                    OverlayType.WEBVIEW
            )) {
                DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", url);
            }
        }
    }

    @JavascriptInterface
    public void jsEvent(
            String type,
            int eventX,
            int eventY,
            int velocityX,
            int velocityY,
            boolean consumed
    ) {
        DpsLog.d(
                DpsLogCategory.JS_BRIDGE,
                "received event! Type: [%s], Position: [%d, %d], consumed: %s",
                type,
                eventX,
                eventY,
                consumed
        );
        // The consumed flag arrives in the handler's final parameter, which the interface names
        // isAdobeElement; velocities are forwarded but not logged.
        _handler.onJSEvent(type, eventX, eventY, velocityX, velocityY, consumed);
    }

    /**
     * Delegate for API 15 devices to allow JS to get delegate.canScroll() response
     * synchronously.
     */
    @JavascriptInterface
    public boolean api15CanScroll(int eventX, int eventY, int velocityX, int velocityY) {
        // The answer returns synchronously to the calling script, unlike jsEvent, which returns
        // nothing.
        return _handler.canScroll(eventX, eventY, velocityX, velocityY);
    }
}
