package com.evmevex.varsity.android.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.jsapi.LibraryApiMediator;
import com.evmevex.varsity.android.web.DpsWebChromeClient;
import com.evmevex.varsity.android.web.WebViewUtils;

import javax.inject.Inject;

/**
 * A View for showing an HTML-based bookshelf {@link WebView}.
 */
public class HtmlLibraryView extends WebView
{
    /** Utility class for applying configuration settings to WebView instances. */
    @Inject WebViewUtils _webViewUtils;

    /**
     * Overridden constructor that handles injection
     * 
     * @param context the Context the Html view is running in, through which it can
     *      access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    @SuppressLint("NewApi")
    public HtmlLibraryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        MainApplication application = (MainApplication) context.getApplicationContext();
        application.getApplicationGraph().inject(this);

        // configure the WebView using the DPS web configuration logic
        _webViewUtils.applyViewerConfig(this);
        
        // The universal file-access setting exists only from Jelly Bean on, hence the check and
        // the NewApi suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        
        // enable pinch-to-zoom functionality in the web view
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        getSettings().setDisplayZoomControls(false);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onFinishInflate() {
        // add a JavascriptInterface for the mediator that routes calls from the page
        addJavascriptInterface(new LibraryApiMediator(this), "_adobedps_native_bridge");

        // load the library HTML
        loadUrl("file:///android_asset/library/index.html");

        // disable long click to prevent text selection from WebView
        setOnLongClickListener(new OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                // Consumes the long press so no text selection begins.
                return true;
            }
        });
        setLongClickable(false);

        // log page load errors
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

                // Only logs load failures; the page is not reloaded or replaced.
                DpsLog.e(DpsLogCategory.WEBVIEW, "%s, %d, %s", description, errorCode, failingUrl);
            }
        });

        // use the DpsWebChromeClient to handle alerts, confirms, console logging, etc.
        DpsWebChromeClient chromeClient = new DpsWebChromeClient();
        // Unlike the banner, the library page may show JavaScript alerts.
        chromeClient.setJsAlertsEnabled(true);
        setWebChromeClient(chromeClient);
    }
}
