/*
 * Embeds this web view in a FrameLayout, which is handed out as the overlay's view, and keeps the
 * web view invisible until a page it asked for finishes. loadContent starts the overlay's URI at
 * most once per load, records TRUE for the overlay in the data store and sets _loading, which
 * onPageFinished checks before showing the view. The lifecycle delegate tracks views, starts and
 * stops, and reloads on coming into view when the store holds TRUE. On exit it removes the screen
 * pause and resume handlers, blanks the page and resets _loading. The reading screen's pause and
 * resume reach the web view's onPause and onResume.
 */
package com.evmevex.varsity.android.content.overlays.web;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evmevex.varsity.android.analytics.overlays.ITrackableOverlay;
import com.evmevex.varsity.android.analytics.overlays.OverlayStartTracker;
import com.evmevex.varsity.android.analytics.overlays.OverlayTracker;
import com.evmevex.varsity.android.content.delegates.IContentLifecycle;
import com.evmevex.varsity.android.content.overlays.IOverlayDataStore;
import com.evmevex.varsity.android.content.overlays.IOverlayView;
import com.evmevex.varsity.android.content.overlays.OverlayLifecycleDelegate;
import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.foliomodel.WebviewOverlay;
import com.evmevex.varsity.android.foliomodel.parser.OverlayType;
import com.evmevex.varsity.android.folioview.FolioActivity;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.ActivityLifecycleService;
import com.evmevex.varsity.android.webview.DpsAbstractWebView;

/**
 * A web overlay: a web view of the overlay's URI, hidden until its page has loaded. The page
 * loads when the overlay auto-starts, or when the hidden view is tapped; once loaded, it loads
 * again by itself whenever a view of the overlay comes into view (the data store remembers it),
 * and it is unloaded when the view leaves the window. The view pauses with the reading screen.
 * Every touch on it is tracked as a start, once until the overlay loses the focus.
 */
public class WebOverlayView extends DpsAbstractWebView implements IOverlayView, ITrackableOverlay
{
    private final Article _article;
    private final WebviewOverlay _overlay;
    private final IOverlayDataStore _dataStore;
    private final OverlayStartTracker _tracker;
    private final FrameLayout _container;
    private final OverlayLifecycleDelegate _lifecycleDelegate;
    private boolean _loading;

    public WebOverlayView(Context context, Article article, WebviewOverlay overlay, IOverlayDataStore dataStore,
            final ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory)
    {
        super(context, overlay.id, article.isTrustedContent());
        _article = article;
        _overlay = overlay;
        _dataStore = dataStore;
        _tracker = new OverlayStartTracker(overlay, article, OverlayType.WEBVIEW);
        // Hidden from the start, and only onPageFinished during a load makes it visible.
        setVisibility(View.INVISIBLE);

        // A hidden view gets no touches, so its frame passes them on.
        _container = new FrameLayout(context);
        _container.setContentDescription(overlay.contentDescriptionForAutomation);
        _container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _container.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // While the web view is hidden, the frame passes the touch to onGestureEvent and
                // consumes it only if that returns true. Once the page shows, the frame never
                // consumes the touch.
                return getVisibility() != View.VISIBLE && onGestureEvent(event);
            }
        });

        final Signal.Handler<Activity> pausedHandler = new Signal.Handler<Activity>()
        {
            @Override
            public void onDispatch(Activity activity)
            {
                // Only the reading screen's pause and resume reach the web view, and other
                // activities are ignored.
                if (activity instanceof FolioActivity)
                {
                    onPause();
                }
            }
        };
        final Signal.Handler<Activity> resumedHandler = new Signal.Handler<Activity>()
        {
            @Override
            public void onDispatch(Activity activity)
            {
                if (activity instanceof FolioActivity)
                {
                    onResume();
                }
            }
        };
        activityLifecycleService.getActivityPausedSignal().add(pausedHandler);
        activityLifecycleService.getActivityResumedSignal().add(resumedHandler);

        // This delegate is given no binding service, only the auto-start flag, the delay and the
        // executor.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, overlay.autoStart, overlay.autoStartDelay, AsyncTask.THREAD_POOL_EXECUTOR,
                activityLifecycleService, signalFactory)
        {
            @Override
            public void onInView()
            {
                super.onInView();
                _tracker.trackView();
                // Boolean.TRUE.equals is false for null or any other stored value, so only an
                // overlay that has loaded before, under this article and id, reloads here.
                if (Boolean.TRUE.equals(_dataStore.getOverlayData(_article, _overlay.id)))
                {
                    WebOverlayView.this.loadContent();
                }
            }

            @Override
            public void onAutoStart()
            {
                // The starter runs on the executor's thread.
                WebOverlayView.this.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A start is tracked only if this call began a load, since loadContent
                        // returns false while a load is already running.
                        if (WebOverlayView.this.loadContent())
                        {
                            _tracker.trackStart(true);
                        }
                    }
                });
            }

            @Override
            public void onUnfocus()
            {
                super.onUnfocus();
                // Losing the focus ends the tracked start.
                _tracker.trackStop();
            }

            @Override
            public void onExitFar()
            {
                super.onExitFar();
                _tracker.trackStop();
                activityLifecycleService.getActivityPausedSignal().remove(pausedHandler);
                activityLifecycleService.getActivityResumedSignal().remove(resumedHandler);
                // The load is stopped and a blank page replaces the content before the view is
                // hidden. _loading is reset so the next loadContent loads again, and the data
                // store keeps TRUE, so the next onInView reloads by itself.
                WebOverlayView.this.stopLoading();
                WebOverlayView.this.loadUrl("about:blank");
                WebOverlayView.this.setVisibility(View.INVISIBLE);
                _loading = false;
            }

            @Override
            public IContentLifecycle.ReadyState getReadyState()
            {
                return IContentLifecycle.ReadyState.FULL;
            }
        };
    }

    @Override
    public boolean loadContent()
    {
        // A load already under way is not restarted, and the call reports false.
        if (_loading)
        {
            return false;
        }
        _loading = true;
        // Recorded before the load begins, so onInView of a later view of the same overlay reloads
        // it.
        _dataStore.setOverlayData(_article, _overlay.id, Boolean.TRUE);
        loadUrl(_overlay.uri.toString());
        return true;
    }

    /**
     * The loaded page shows.
     */
    @Override
    public void onPageFinished()
    {
        // A page that finishes while _loading is false, such as one finishing after onExitFar
        // reset it, leaves the view hidden.
        if (_loading)
        {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isUserInteractionEnabled()
    {
        return _overlay.userInteractionEnabled;
    }

    public WebviewOverlay getFolioOverlay()
    {
        return _overlay;
    }

    @Override
    public OverlayTracker getTracker()
    {
        return _tracker;
    }

    @Override
    public View getView()
    {
        return _container;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(int layerType)
    {
        // Set on the frame, which holds this web view as its child.
        _container.setLayerType(layerType, null);
        return true;
    }

    /**
     * The page's memory is the web view's own and is not counted.
     */
    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        return 0;
    }

    @Override
    public Overlay getData()
    {
        return _overlay;
    }

    @Override
    public Article getArticle()
    {
        return _article;
    }
}
