package com.evmevex.varsity.android.content;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.content.delegates.ContentLifecycleDelegate;
import com.evmevex.varsity.android.content.delegates.IContentLifecycle;
import com.evmevex.varsity.android.folioview.controller.NavigationController;
import com.evmevex.varsity.android.foliomodel.HtmlAsset;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.ExternalIntentHandler;

import javax.inject.Inject;

/**
 * An HTML page of an article in a web view. The page file is loaded when the lifecycle brings the
 * page where its content type is loaded (opened at the named anchor the first time, if there is
 * one) and emptied when it leaves; it is partly ready while it loads and fully ready once loaded.
 * The page is fitted to the view's width. Links with the navto: and goto: schemes navigate the
 * reading view, file links stay in the page, and any other link is handed to the system.
 * JavaScript is on; trusted content may also read the article's other files from its scripts.
 */
public class HtmlAssetView implements IContent
{
    /**
     * Set by the inject call in the constructor, before the page client can route a link here.
     */
    @Inject
    NavigationController _navigationController;

    @Inject
    ExternalIntentHandler _externalIntentHandler;

    private final HtmlAsset _asset;
    private final WebView _webView;
    private final Delegate _lifecycleDelegate;
    /**
     * Used on the first load only and then cleared, so a page reloaded after an unload opens at
     * its top.
     */
    private String _namedAnchor;
    /**
     * True from load to unload. The page client reads it to tell the page's own finish from the
     * blank page that unload loads.
     */
    private boolean _loaded = false;

    /**
     * @param namedAnchor the anchor to open the page at, or null
     * @param trustedContent whether the page's scripts may read the article's other files
     */
    public HtmlAssetView(Context context, HtmlAsset asset, LoadPriority.ContentType contentType, String namedAnchor,
            boolean trustedContent, SignalFactory signalFactory)
    {
        // Runs first so both injected fields are set before any link reaches handleLink.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _asset = asset;
        _namedAnchor = namedAnchor;
        _webView = new WebView(context);
        WebSettings settings = _webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Lets the web view open the page from its file URI.
        settings.setAllowFileAccess(true);
        // Only trusted content lets the page's scripts read the article's other files through file
        // URLs.
        settings.setAllowFileAccessFromFileURLs(trustedContent);
        // Wide viewport with overview mode zooms the page out to the view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        _webView.setWebViewClient(new PageClient());
        _lifecycleDelegate = new Delegate(contentType, signalFactory);
    }

    @Override
    public View getView()
    {
        return _webView;
    }

    @Override
    public boolean setLayerType(int layerType)
    {
        _webView.setLayerType(layerType, null);
        return true;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        // Four bytes per pixel over the asset's size. For example, 768 × 1024 × 4 = 3,145,728
        // bytes. Zero in states where the content type is not loaded.
        return _lifecycleDelegate.isLoadedIn(state) ? _asset.size.width * _asset.size.height * 4 : 0;
    }

    /**
     * @return whether the link was taken out of the web view
     */
    private boolean handleLink(String url)
    {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("navto".equalsIgnoreCase(scheme))
        {
            _navigationController.handleNavToUri(uri);
            return true;
        }
        if ("goto".equalsIgnoreCase(scheme))
        {
            _navigationController.handleGoToUri(uri);
            return true;
        }
        // Links with no scheme, such as relative ones, and file and about links return false, so
        // the web view loads them itself.
        if (scheme == null || "file".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme))
        {
            return false;
        }
        // Any other scheme goes to the system, and the web view does not load it.
        _externalIntentHandler.handleUri(uri);
        return true;
    }

    private class PageClient extends WebViewClient
    {
        /**
         * Older entry point that passes the link as a string. Both overloads route through
         * handleLink so links behave the same on every platform version.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return handleLink(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            return handleLink(request.getUrl().toString());
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // The blank page from unload finishes too, and so may a page that was unloaded while
            // loading; neither of them may mark the item as fully ready.
            if (_loaded && !"about:blank".equals(url))
            {
                _lifecycleDelegate.setReady(IContentLifecycle.ReadyState.FULL);
            }
        }
    }

    private class Delegate extends ContentLifecycleDelegate
    {
        private final LoadPriority.ContentType _contentType;

        Delegate(LoadPriority.ContentType contentType, SignalFactory signalFactory)
        {
            super(HtmlAssetView.this, contentType, signalFactory);
            _contentType = contentType;
        }

        boolean isLoadedIn(LifecycleState state)
        {
            return _contentType.isLoadedIn(state);
        }

        void setReady(ReadyState readyState)
        {
            setReadyState(readyState);
        }

        @Override
        protected void load(LoadPriority priority)
        {
            // load runs on every move inside the loaded window, so the flag keeps the page from
            // reloading on each move.
            if (!_loaded)
            {
                _loaded = true;
                String url = _asset.uri.toString();
                if (_namedAnchor != null)
                {
                    // The named anchor opens the page at that anchor, for example
                    // "page.html#intro".
                    url += "#" + _namedAnchor;
                    _namedAnchor = null;
                }
                _webView.loadUrl(url);
                // Partial until onPageFinished reports the page as loaded.
                setReadyState(ReadyState.PARTIAL);
            }
        }

        @Override
        protected void unload()
        {
            if (_loaded)
            {
                _loaded = false;
                _webView.stopLoading();
                // The blank page drops the article page but keeps the web view for a later load.
                _webView.loadUrl("about:blank");
                setReadyState(ReadyState.NONE);
            }
        }

        /** The page is dropped: the web view is freed as well. */
        @Override
        public void onExitFar()
        {
            // super first, so that unload still finds a live web view for its stop and its blank
            // load. After destroy, the web view must not be used again.
            super.onExitFar();
            _webView.destroy();
        }
    }
}
