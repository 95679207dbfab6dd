package com.evmevex.varsity.android.content;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.evmevex.varsity.android.content.delegates.ContentLifecycleDelegate;
import com.evmevex.varsity.android.content.delegates.IContentLifecycle;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.foliomodel.Asset;
import com.evmevex.varsity.android.image.RefCountedBitmap;
import com.evmevex.varsity.android.image.RefCountedPdfBitmap;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * Shows one asset drawn by its renderer. The asset is rendered, at the priority of the view's
 * content type and place in the window, when the lifecycle brings it where that type is loaded,
 * and its bitmap is freed when it leaves. The render fills the view: the scaling factor is the
 * view's width over the asset's declared width. A renderer that draws a viewport only renders the
 * visible part of a zoomed view (its ancestors' scale above 1), and renders it again once a change
 * of zoom or scroll has settled.
 */
public class AssetView implements IContent
{
    /** Zoom below which the whole render already shows all the detail there is. */
    private static final float MIN_VIEWPORT_ZOOM = 1.01f;

    /** How long the zoomed view must rest before its visible part is rendered again. */
    private static final long VIEWPORT_RENDER_DELAY_MS = 250;

    private final Asset _asset;
    private final AbstractRenderer _renderer;
    private final LoadPriority.ContentType _contentType;
    private final BitmapView _view;
    private final Delegate _lifecycleDelegate;
    /**
     * Render results and delayed re-renders land on the main thread, which is the only thread that
     * reads and writes this view's fields.
     */
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Always posts, even from the main thread. A render callback therefore never runs inside
     * requestRender.
     */
    private final Executor _mainExecutor = new Executor()
    {
        @Override
        public void execute(Runnable runnable)
        {
            _mainHandler.post(runnable);
        }
    };
    /**
     * One shared instance, so removeCallbacks can drop a re-render that is waiting.
     */
    private final Runnable _renderAgain = new Runnable()
    {
        @Override
        public void run()
        {
            requestRender();
        }
    };

    /** The priority of the last load; null while the asset is not loaded. Main thread only. */
    private LoadPriority _priority = null;
    private ListenableFuture<RefCountedBitmap> _pendingRender = null;
    /**
     * 0 marks "nothing requested". Every real request has a positive scale, so it never matches 0.
     */
    private float _requestedScale = 0;
    private Rect _requestedViewport = null;
    private RefCountedBitmap _bitmap = null;

    public AssetView(Context context, Asset asset, AbstractRenderer renderer, LoadPriority.ContentType contentType,
            SignalFactory signalFactory)
    {
        _asset = asset;
        _renderer = renderer;
        _contentType = contentType;
        _view = new BitmapView(context);
        // Delegate's constructor reads _contentType, so that field must be assigned before this
        // line.
        _lifecycleDelegate = new Delegate(signalFactory);
    }

    @Override
    public View getView()
    {
        return _view;
    }

    @Override
    public boolean setLayerType(int layerType)
    {
        _view.setLayerType(layerType, null);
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
        // Content of this type holds no bitmap in such a state.
        if (!_contentType.isLoadedIn(state))
        {
            return 0;
        }
        float scale = getBaseScale();
        // Counts 4 bytes per pixel of the unzoomed render. Example: a 1024x768 asset at scale 1.5
        // gives 1536 * 1152 * 4 = 7,077,888 bytes.
        return Math.round(_asset.size.width * scale) * Math.round(_asset.size.height * scale) * 4;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[" + _contentType + ", " + _asset.uri + "]";
    }

    /**
     * Schedules a render unless the one shown or pending is already right for the view's current
     * scale and visible part.
     */
    private void requestRender()
    {
        // Not loaded: no render. This also stops a delayed _renderAgain that fires after an
        // unload.
        if (_priority == null)
        {
            return;
        }

        float anchorScale = getBaseScale();
        float zoom = getZoom();
        float scale = anchorScale;
        Rect viewport = null;
        if (_renderer.isViewportScalable())
        {
            Rect visible = new Rect();
            // A viewport renderer draws nothing below zoom 1.01, or when no part of the view is on
            // screen.
            if (zoom < MIN_VIEWPORT_ZOOM || !_view.getLocalVisibleRect(visible))
            {
                return;
            }
            scale = anchorScale * zoom;
            // visible is in unzoomed view pixels; multiplying by zoom gives pixels of the asset at
            // anchorScale * zoom. Example: zoom 2 and visible (100,50,400,300) give
            // (200,100,800,600).
            viewport = new Rect(Math.round(visible.left * zoom), Math.round(visible.top * zoom),
                    Math.round(visible.right * zoom), Math.round(visible.bottom * zoom));
        }

        // Exact float comparison. Both values are computed the same way, so unchanged width and
        // zoom compare equal.
        boolean sameRequest = scale == _requestedScale
                && (viewport == null ? _requestedViewport == null : viewport.equals(_requestedViewport));
        // A repeated request is skipped only while a render is pending or a bitmap is shown. After
        // a failed or empty render, the same request is tried again.
        if (sameRequest && (_pendingRender != null || _bitmap != null))
        {
            return;
        }

        if (_pendingRender != null)
        {
            // If the stale result still arrives, onRendered sees it is not pending and releases
            // it.
            _pendingRender.cancel(true);
        }
        // Set before scheduling, so the render uses this request's scale and viewport.
        _renderer.setScalingFactor(anchorScale, scale);
        if (viewport != null)
        {
            _renderer.setViewport(viewport);
        }
        _requestedScale = scale;
        _requestedViewport = viewport;

        final ListenableFuture<RefCountedBitmap> render = _renderer.scheduleRender(_priority);
        // Only this future's result is used. Callbacks of any earlier future are treated as stale.
        _pendingRender = render;
        Futures.addCallback(render, new FutureCallback<RefCountedBitmap>()
        {
            @Override
            public void onSuccess(RefCountedBitmap bitmap)
            {
                onRendered(render, bitmap);
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                onRenderFailed(render, throwable);
            }
        }, _mainExecutor);
    }

    private void onRendered(ListenableFuture<RefCountedBitmap> render, RefCountedBitmap bitmap)
    {
        if (render != _pendingRender)
        {
            // A later request or an unload has made this render stale.
            if (bitmap != null)
            {
                // The caller holds the render's first reference, so a stale bitmap must be
                // released here or it stays held.
                bitmap.release();
            }
            return;
        }
        _pendingRender = null;
        if (bitmap == null)
        {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "%s rendered nothing", this);
            return;
        }
        if (_bitmap != null)
        {
            // The old bitmap is released only once the new one is in place, so the view never goes
            // blank between renders.
            _bitmap.release();
        }
        _bitmap = bitmap;
        _view.invalidate();
        // Reported FULL on every new bitmap, including re-renders after a zoom.
        _lifecycleDelegate.setReady(IContentLifecycle.ReadyState.FULL);
    }

    private void onRenderFailed(ListenableFuture<RefCountedBitmap> render, Throwable throwable)
    {
        // The failure of a superseded render leaves the current pending render alone.
        if (render == _pendingRender)
        {
            _pendingRender = null;
        }
        // Cancellations come from this class's own cancel calls, so they are not logged.
        if (!(throwable instanceof CancellationException))
        {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, throwable, "%s failed to render", this);
        }
    }

    private void unloadBitmap()
    {
        // Cleared first, so requestRender does nothing until the next load.
        _priority = null;
        _mainHandler.removeCallbacks(_renderAgain);
        if (_pendingRender != null)
        {
            _pendingRender.cancel(true);
            _pendingRender = null;
        }
        // Reset so the next load can never match a request made before the unload.
        _requestedScale = 0;
        _requestedViewport = null;
        if (_bitmap != null)
        {
            _bitmap.release();
            _bitmap = null;
            _view.invalidate();
        }
        // Queued on the scheduler instead of run here, so the renderer's own resources are not
        // freed during a render that is still running.
        _renderer.scheduleUnload();
        _lifecycleDelegate.setReady(IContentLifecycle.ReadyState.NONE);
    }

    /**
     * The scale from the asset's declared size to the view: the view's width over the asset's, or,
     * before layout, the width its layout asks for (its own, or that of the nearest ancestor with
     * one, which a matching child fills).
     */
    private float getBaseScale()
    {
        int width = _view.getWidth();
        View view = _view;
        // Before layout the width is 0, so this climbs to the first declared width. Example:
        // parent width 768 and asset width 1024 give 0.75.
        while (width <= 0 && view != null)
        {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null && params.width > 0)
            {
                width = params.width;
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        // Falls back to 1 when no width is found or the asset declares width 0, which also avoids
        // dividing by zero.
        return width > 0 && _asset.size.width > 0 ? (float) width / _asset.size.width : 1f;
    }

    /** The zoom the view is shown at: the horizontal scale of the view and all its ancestors. */
    private float getZoom()
    {
        float zoom = 1f;
        View view = _view;
        while (view != null)
        {
            // Scales multiply: a child at 1.5 inside a parent at 2 is shown at 3.
            zoom *= view.getScaleX();
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return zoom;
    }

    /**
     * Draws the bitmap in place: a PDF render covers its viewport of the page at its scaling
     * factor, any other render the whole view.
     */
    private class BitmapView extends View
    {
        private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        BitmapView(Context context)
        {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            RefCountedBitmap bitmap = _bitmap;
            if (bitmap == null)
            {
                return;
            }
            RectF destination;
            // Only a PDF render with a viewport covers part of the view; any other render is
            // stretched over the whole view.
            if (bitmap instanceof RefCountedPdfBitmap && ((RefCountedPdfBitmap) bitmap).getViewport() != null)
            {
                RefCountedPdfBitmap pdfBitmap = (RefCountedPdfBitmap) bitmap;
                Rect source = pdfBitmap.getViewport();
                // Converts from bitmap pixels back to unzoomed view pixels. Example: base 0.5 and
                // scaling factor 1.0 give 0.5, which maps viewport (200,100,800,600) to
                // (100,50,400,300).
                float toView = getBaseScale() / pdfBitmap.getScalingFactor();
                destination = new RectF(source.left * toView, source.top * toView, source.right * toView, source.bottom * toView);
            }
            else
            {
                destination = new RectF(0, 0, getWidth(), getHeight());
            }
            // A null source draws the whole bitmap.
            canvas.drawBitmap(bitmap.getBitmap(), null, destination, _paint);
        }

        @Override
        protected void onAttachedToWindow()
        {
            super.onAttachedToWindow();
            // Only renderers that draw a viewport need to watch zoom and scroll.
            if (_renderer.isViewportScalable())
            {
                getViewTreeObserver().addOnPreDrawListener(_zoomWatcher);
            }
        }

        @Override
        protected void onDetachedFromWindow()
        {
            super.onDetachedFromWindow();
            getViewTreeObserver().removeOnPreDrawListener(_zoomWatcher);
            // A detached view drops any re-render it had waiting.
            _mainHandler.removeCallbacks(_renderAgain);
        }
    }

    /**
     * Watches, before each frame, whether the in-view zoomed part differs from the one last asked
     * for, and if so renders it again once the view has rested.
     */
    private final ViewTreeObserver.OnPreDrawListener _zoomWatcher = new ViewTreeObserver.OnPreDrawListener()
    {
        @Override
        public boolean onPreDraw()
        {
            Rect visible = new Rect();
            float zoom = getZoom();
            // Same conditions as requestRender, so a posted re-render is not skipped by them.
            if (_lifecycleDelegate.isInView() && zoom >= MIN_VIEWPORT_ZOOM && _view.getLocalVisibleRect(visible))
            {
                Rect viewport = new Rect(Math.round(visible.left * zoom), Math.round(visible.top * zoom),
                        Math.round(visible.right * zoom), Math.round(visible.bottom * zoom));
                // A view whose zoom and scroll have not changed posts nothing, so a resting view
                // stops re-rendering.
                if (getBaseScale() * zoom != _requestedScale || !viewport.equals(_requestedViewport))
                {
                    // Removing before posting restarts the wait on each change. The render runs
                    // only after 250 ms with no further change.
                    _mainHandler.removeCallbacks(_renderAgain);
                    _mainHandler.postDelayed(_renderAgain, VIEWPORT_RENDER_DELAY_MS);
                }
            }
            // Returning true lets the frame draw.
            return true;
        }
    };

    private class Delegate extends ContentLifecycleDelegate
    {
        Delegate(SignalFactory signalFactory)
        {
            super(AssetView.this, _contentType, signalFactory);
        }

        void setReady(ReadyState readyState)
        {
            setReadyState(readyState);
        }

        boolean isInView()
        {
            return _state == LifecycleState.IN_VIEW;
        }

        @Override
        protected void load(LoadPriority priority)
        {
            // Stored before requestRender, which returns early while the priority is null.
            _priority = priority;
            requestRender();
        }

        @Override
        protected void unload()
        {
            unloadBitmap();
        }
    }
}
