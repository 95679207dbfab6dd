package com.evmevex.varsity.android.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import com.evmevex.varsity.android.content.delegates.ContentLifecycleDelegate;
import com.evmevex.varsity.android.content.delegates.IContentLifecycle;
import com.evmevex.varsity.android.folioview.controller.WindowLocation;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.signal.SignalFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks up to three renders of the same content, bottom to top: a browse thumbnail, the whole
 * render and the render of the zoomed viewport. Each layer fades in over the ones below when it is
 * ready and vanishes when it is freed; once the whole render shows, the thumbnail below it is
 * hidden. The layers load and free themselves as the lifecycle passed on to them says. The stack
 * is fully ready when the whole render (or the viewport render) is, partly when only the
 * thumbnail is.
 */
public class CrossfadeView implements IContent
{
    private final FrameLayout _view;
    private final AssetView _background;
    private final AssetView _foreground;
    private final AssetView _viewport;
    /**
     * Bottom to top, with absent layers left out.
     */
    private final List<AssetView> _layers = new ArrayList<>();
    private final long _durationMs;
    private final LayersDelegate _lifecycleDelegate;
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs when the foreground fade ends. It checks again because the foreground may have been
     * freed during the fade.
     */
    private final Runnable _hideBackground = new Runnable()
    {
        @Override
        public void run()
        {
            if (isReady(_foreground))
            {
                _background.getView().setAlpha(0f);
            }
        }
    };

    /**
     * @param background the thumbnail layer, or null
     * @param viewport the zoomed-viewport layer, or null
     * @param durationMs the crossfade time in milliseconds; -1 for the platform's short animation
     */
    public CrossfadeView(Context context, LoadPriority.ContentType contentType, AssetView background, AssetView foreground,
            AssetView viewport, SignalFactory signalFactory, int durationMs)
    {
        _background = background;
        _foreground = foreground;
        _viewport = viewport;
        // Any negative value, not only -1, takes the platform's short animation time.
        _durationMs = durationMs >= 0 ? durationMs : context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        _view = new FrameLayout(context);
        _lifecycleDelegate = new LayersDelegate(contentType, signalFactory);

        Signal.Handler<IContent> layerReadyHandler = new Signal.Handler<IContent>()
        {
            @Override
            public void onDispatch(IContent layer)
            {
                // updateLayers touches views. A report from another thread is posted to the main
                // thread; one from the main thread is handled at once.
                if (Looper.myLooper() == Looper.getMainLooper())
                {
                    updateLayers();
                }
                else
                {
                    _mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateLayers();
                        }
                    });
                }
            }
        };
        // The order of this array is the drawing order: later children draw on top.
        for (AssetView layer : new AssetView[] {background, foreground, viewport})
        {
            if (layer != null)
            {
                _layers.add(layer);
                // Every layer starts invisible and fades in only once it is ready.
                layer.getView().setAlpha(0f);
                _view.addView(layer.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // One handler is shared by all layers, and each report re-evaluates the whole
                // stack.
                layer.getLifecycleDelegate().addReadyToDisplayHandler(layerReadyHandler);
            }
        }
    }

    @Override
    public View getView()
    {
        return _view;
    }

    @Override
    public boolean setLayerType(int layerType)
    {
        boolean taken = true;
        for (AssetView layer : _layers)
        {
            // &= does not short-circuit, so every layer is given the layer type even after one
            // refuses.
            taken &= layer.setLayerType(layerType);
        }
        return taken;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        int estimate = 0;
        for (AssetView layer : _layers)
        {
            // Each layer answers for the state, so a layer whose type is not loaded there adds 0.
            estimate += layer.getMemoryEstimate(state);
        }
        return estimate;
    }

    private static boolean isReady(AssetView layer)
    {
        // A null layer counts as not ready, so the optional layers need no separate null checks.
        return layer != null && layer.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL;
    }

    /**
     * Fades in the layers that became ready, hides those that are not, and updates the stack's
     * ready state. Main thread only.
     */
    private void updateLayers()
    {
        final boolean foregroundReady = isReady(_foreground);
        for (AssetView layer : _layers)
        {
            View layerView = layer.getView();
            if (!isReady(layer))
            {
                // The running fade is cancelled first; otherwise it would raise the alpha again
                // after it is set to 0.
                layerView.animate().cancel();
                layerView.setAlpha(0f);
            }
            else if (layer == _background && foregroundReady)
            {
                // Left as it is while the whole render fades in over it; hidden at the end of that.
                if (_foreground.getView().getAlpha() >= 1f)
                {
                    layerView.setAlpha(0f);
                }
            }
            else if (layerView.getAlpha() < 1f)
            {
                ViewPropertyAnimator fadeIn = layerView.animate().alpha(1f).setDuration(_durationMs);
                if (layer == _foreground && _background != null)
                {
                    // The thumbnail is hidden only when the whole render has fully faded in over
                    // it.
                    fadeIn.withEndAction(_hideBackground);
                }
            }
        }

        IContentLifecycle.ReadyState readyState = IContentLifecycle.ReadyState.NONE;
        // A ready viewport render alone makes the stack FULL.
        if (foregroundReady || isReady(_viewport))
        {
            readyState = IContentLifecycle.ReadyState.FULL;
        }
        else if (isReady(_background))
        {
            // PARTIAL when only the thumbnail is ready.
            readyState = IContentLifecycle.ReadyState.PARTIAL;
        }
        _lifecycleDelegate.setReady(readyState);
    }

    /** Records the stack's own state and passes every event on to the layers. */
    private class LayersDelegate extends ContentLifecycleDelegate
    {
        LayersDelegate(LoadPriority.ContentType contentType, SignalFactory signalFactory)
        {
            super(CrossfadeView.this, contentType, signalFactory);
        }

        void setReady(ReadyState readyState)
        {
            setReadyState(readyState);
        }

        @Override
        public void onInView()
        {
            // Each event is recorded for the stack first, then passed to every layer from bottom
            // to top.
            super.onInView();
            for (AssetView layer : _layers)
            {
                layer.getLifecycleDelegate().onInView();
            }
        }

        @Override
        public void onNear(int orderNear, WindowLocation location)
        {
            super.onNear(orderNear, location);
            for (AssetView layer : _layers)
            {
                layer.getLifecycleDelegate().onNear(orderNear, location);
            }
        }

        @Override
        public void onFar(int orderFar, WindowLocation location)
        {
            super.onFar(orderFar, location);
            for (AssetView layer : _layers)
            {
                layer.getLifecycleDelegate().onFar(orderFar, location);
            }
        }

        @Override
        public void onOutside()
        {
            super.onOutside();
            for (AssetView layer : _layers)
            {
                layer.getLifecycleDelegate().onOutside();
            }
        }

        @Override
        public void onExitFar()
        {
            super.onExitFar();
            for (AssetView layer : _layers)
            {
                layer.getLifecycleDelegate().onExitFar();
            }
        }

        @Override
        public void onFocus()
        {
            super.onFocus();
            for (AssetView layer : _layers)
            {
                layer.getLifecycleDelegate().onFocus();
            }
        }

        @Override
        public void onUnfocus()
        {
            super.onUnfocus();
            for (AssetView layer : _layers)
            {
                layer.getLifecycleDelegate().onUnfocus();
            }
        }
    }
}
