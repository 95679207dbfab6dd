package com.evmevex.varsity.android.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebView;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * UI-related webview utilities which are used in multiple locations throughout the codebase.
 */
@Singleton
public class WebViewUtils {
    @Inject
    public WebViewUtils() {}

    /**
     * Apply default viewer webview settings (JS enabled, DOM storage, etc) to the given WebView.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void applyViewerConfig(WebView webview) {
        webview.getSettings().setDomStorageEnabled(true);
        // Before KitKat the database path has to be set by hand, so a private "webdb" app
        // directory is used. Later versions manage the path themselves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            File dir = webview.getContext().getDir("webdb", Context.MODE_PRIVATE);
            webview.getSettings().setDatabasePath(dir.getPath());
        }

        // On older versions the path above must be set before the database is enabled.
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);

        // Contents are opened to remote debugging in debuggable builds only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (webview.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // This is a static setting, so it applies to every WebView in the process.
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }
}
