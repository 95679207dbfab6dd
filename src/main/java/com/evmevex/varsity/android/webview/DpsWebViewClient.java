/*
 * Hooks into a WebView's page lifecycle to keep navigation to resolvable URIs and to inject
 * bundled JavaScript bridge scripts from the app's assets. Page start injects an early bridge
 * script. Page finish injects the main bridge, a DOM walker and a new-window script in that order,
 * then notifies the owning DpsAbstractWebView. Script text is read by readFile and executed by
 * injectJavascript, which picks the mechanism by API level. The URI check needs NetworkUtils,
 * which is injected when the client is constructed.
 */
package com.evmevex.varsity.android.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;
import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.utils.NetworkUtils;
import com.evmevex.varsity.android.utils.UriUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.inject.Inject;

public class DpsWebViewClient extends WebViewClient {
    @Inject NetworkUtils _networkUtils;

    /**
     * Injection happens here so _networkUtils is set before the WebView can call
     * shouldOverrideUrlLoading.
     */
    public DpsWebViewClient() {
        ((MainApplication) MainApplication.getAppContext()).getApplicationGraph().inject(this);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result;
        // Returning true makes the WebView skip loading the URL itself; only URIs that UriUtils
        // reports as resolvable with the current NetworkUtils load in place.
        if (!UriUtils.isResolvableUri(Uri.parse(url), _networkUtils)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
            result = true;
        } else {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
            result = false;
        }

        return result;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        DpsLog.e(DpsLogCategory.WEBVIEW, "Received Error [\"%d: %s\"] for url: %s", errorCode, description,
                failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        // No scripts are injected into blank pages.
        if (!url.equals("about:blank")) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "onPageStarted for url: %s", url);
            injectJavascript(view, readFile(view, "webview/adobe_event_bridge_early.js"));
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        DpsLog.d(DpsLogCategory.WEBVIEW, "onPageFinished for url: %s", url);

        // No scripts are injected into blank pages.
        if (!url.equals("about:blank")) {
            String eventBridgeJs = readFile(view, "webview/adobe_event_bridge.js");
            // The placeholder becomes the literal true below Jelly Bean and false from Jelly Bean
            // on, so the script can branch on the platform.
            eventBridgeJs = eventBridgeJs.replace(
                    "VALUE_FROM_JAVA__IS_API_15",
                    Boolean.toString(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            );
            injectJavascript(view, eventBridgeJs);
            injectJavascript(view, readFile(view, "webview/adobedps_walk_dom_elements.js"));
            injectJavascript(view, readFile(view, "webview/adobedps_new_windows.js"));
            ((DpsAbstractWebView) view).onPageFinished();
        }
    }

    @SuppressLint("NewApi")
    private void injectJavascript(WebView view, String scriptToInject) {
        // Below KitKat, loading a javascript: URL runs the script; from KitKat on,
        // evaluateJavascript runs it, with a null callback so any result is dropped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view.loadUrl("javascript:" + scriptToInject);
        } else {
            view.evaluateJavascript(scriptToInject, null);
        }
    }

    private String readFile(WebView view, String path) {
        // Closer closes the asset stream in the finally block on both success and failure. An
        // exception from closing is ignored, and a read failure is logged and yields null.
        Closer closer = Closer.create();
        try {
            InputStream inputStream = closer.register(view.getContext().getAssets().open(path));
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charsets.UTF_8);
            return CharStreams.toString(inputStreamReader);
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.WEBVIEW, e, "Cannot read %s", path);
            return null;
        } finally {
            try {
                closer.close();
            } catch (IOException e) {
                // Suppressed
            }
        }
    }
}
