package com.evmevex.varsity.android.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.jsapi.LibraryApiMediator;
import com.evmevex.varsity.android.web.DpsWebChromeClient;
import com.evmevex.varsity.android.web.WebViewUtils;

import javax.inject.Inject;

/**
 * {@link WebView} that shows the entitlement banner.
 */
public class EntitlementBannerView extends WebView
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
    public EntitlementBannerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Injection needs the application context to be MainApplication; the cast fails in any
        // other context.
        MainApplication application = (MainApplication) context.getApplicationContext();
        application.getApplicationGraph().inject(this);

        // configure the WebView using the DPS web configuration logic
        _webViewUtils.applyViewerConfig(this);
    }
    
    /**
     * {@inheritDoc}
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onFinishInflate()
    {
        // add a JavascriptInterface for the mediator that routes calls from the page
        addJavascriptInterface(new LibraryApiMediator(this), "_adobedps_native_bridge");
        
        // load the banner HTML
        loadUrl("file:///android_asset/banner/index.html");
        
        // disable scrollbars, as we don't want the user to scroll the banner
        setHorizontalScrollBarEnabled(false);
        // The banner is fixed in place; onTouchEvent also swallows move and scroll events.
        setVerticalScrollBarEnabled(false);
        
        // disable long click to prevent text selection from WebView
        setOnLongClickListener(new OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                // Returning true consumes the long press so the WebView starts no text selection.
                return true;
            }
        });
        setLongClickable(false);
        
        // use the DpsWebChromeClient to handle console logging
        setWebChromeClient(new DpsWebChromeClient());
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // ignore move and scroll events so the banner does not scroll
        if (ev.getAction() != MotionEvent.ACTION_MOVE && ev.getAction() != MotionEvent.ACTION_SCROLL)
        {
            super.onTouchEvent(ev);
        }
        // Always reports the event as handled, including the dropped move and scroll events.
        return true;
    }
}
