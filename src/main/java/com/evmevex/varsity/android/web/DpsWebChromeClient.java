/*
 * Routes WebView console output into the app log and decides how JavaScript alerts and storage
 * quota requests are answered. onConsoleMessage maps each console level to a log level. onJsAlert
 * either silently confirms alerts or leaves them to the WebView, and setJsAlertsEnabled switches
 * between those two modes through one shared flag.
 */
package com.evmevex.varsity.android.web;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;

public class DpsWebChromeClient extends WebChromeClient
{
    /**
     * Starts false, so alerts are swallowed until setJsAlertsEnabled(true) is called.
     */
    private boolean _jsAlertsEnabled = false;

    @Override
    public boolean onConsoleMessage(ConsoleMessage message)
    {
        // ERROR goes to error, LOG to info and WARNING to warn; every other level, such as TIP or
        // DEBUG, falls to the debug branch. Each entry reads like a stack line, e.g. "x is
        // undefined\n    at page.js:12".
        if (ConsoleMessage.MessageLevel.ERROR.equals(message.messageLevel())) {
            DpsLog.e(
                    DpsLogCategory.WEBVIEW,
                    "%s\n    at %s:%s",
                    message.message(),
                    message.sourceId(),
                    message.lineNumber()
            );
        } else if (ConsoleMessage.MessageLevel.LOG.equals(message.messageLevel())) {
            DpsLog.i(
                    DpsLogCategory.WEBVIEW,
                    "%s\n    at %s:%s",
                    message.message(),
                    message.sourceId(),
                    message.lineNumber()
            );
        } else if (ConsoleMessage.MessageLevel.WARNING.equals(message.messageLevel())) {
            DpsLog.w(
                    DpsLogCategory.WEBVIEW,
                    "%s\n    at %s:%s",
                    message.message(),
                    message.sourceId(),
                    message.lineNumber()
            );
        } else {
            DpsLog.d(
                    DpsLogCategory.WEBVIEW,
                    "%s\n    at %s:%s",
                    message.message(),
                    message.sourceId(),
                    message.lineNumber()
            );
        }
        // Returning true tells the WebView the message was handled by this client.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        DpsLog.i(DpsLogCategory.JS_BRIDGE, "Message from JS: \"%s\"", message);
        // When alerts are disabled, confirming the result lets the script's alert() return without
        // a dialog, and returning true stops the WebView from showing its own; returning false
        // hands the alert to the default dialog.
        if (!_jsAlertsEnabled) {
            result.confirm();
            return true;
        }
        return false;
    }

    /**
     * Grants the database a quota of twice its estimated size.
     */
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
            long estimatedSize,
            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
    {
        quotaUpdater.updateQuota(estimatedSize * 2);
    }

    public void setJsAlertsEnabled(boolean jsAlertsEnabled)
    {
        this._jsAlertsEnabled = jsAlertsEnabled;
    }
}
