/*
 * Lays out one state of a multi-state overlay as a frame that holds a view for each of the state's
 * overlays that has bounds in the current orientation and that the overlay factory builds. Each
 * kept view is placed by margins at the overlay's current bounds and listed in _overlayViews. The
 * lifecycle delegate is made after the loop. On every call it does its own work first and then
 * passes the same call to each listed view in the order they were added. The memory estimate is
 * the sum of theirs.
 */
package com.evmevex.varsity.android.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.evmevex.varsity.android.analytics.overlays.ITrackableOverlay;
import com.evmevex.varsity.android.analytics.overlays.OverlayTracker;
import com.evmevex.varsity.android.content.IContent;
import com.evmevex.varsity.android.content.LoadPriority;
import com.evmevex.varsity.android.content.delegates.ContentLifecycleDelegate;
import com.evmevex.varsity.android.content.delegates.IContentLifecycle;
import com.evmevex.varsity.android.foliomodel.MultiStateOverlay;
import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.folioview.controller.FolioViewUtils;
import com.evmevex.varsity.android.folioview.controller.WindowLocation;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.Orientation;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One state of a multi-state overlay: the overlays of the state, built by the overlay factory and
 * placed at their bounds inside the multi-state overlay's frame (an overlay without bounds in the
 * orientation is left out). The lifecycle of the state goes on to each of them. The starts their
 * users make are credited to the multi-state overlay, whose tracker is their trackers' parent.
 */
public class StateView extends FrameLayout implements IContent
{
    /**
     * Holds exactly the views added to this frame, in add order, and lifecycle forwarding and the
     * memory estimate read only this list.
     */
    private final List<IOverlayView> _overlayViews = new ArrayList<>();
    private final ContentLifecycleDelegate _lifecycleDelegate;

    public StateView(Context context, Article article, MultiStateOverlay.State state, IOverlayDataStore dataStore, Orientation orientation,
            OverlayFactory overlayFactory, FolioViewUtils folioViewUtils, ThreadUtils threadUtils, OverlayTracker overlayTracker,
            SignalFactory signalFactory)
    {
        super(context);

        for (Overlay overlay : state.overlays)
        {
            // Any orientation other than PORTRAIT reads the landscape bounds, which are only
            // tested for null here.
            Rect ownBounds = orientation == Orientation.PORTRAIT ? overlay.portraitBounds : overlay.landscapeBounds;
            // An overlay with no bounds is never handed to the factory, and a null from the
            // factory is skipped the same way by the check below.
            IOverlayView overlayView = ownBounds != null ? overlayFactory.contentForOverlay(context, article, overlay, dataStore, orientation) : null;
            if (overlayView == null)
            {
                continue;
            }
            // Trackable overlays report under the multi-state overlay's tracker.
            if (overlayView instanceof ITrackableOverlay)
            {
                ((ITrackableOverlay) overlayView).getTracker().setParent(overlayTracker);
            }
            // Placement uses the bounds computed by folioViewUtils, not ownBounds. Bounds of left
            // 40, top 100, width 300 and height 200 give a 300 by 200 child offset 40 right and
            // 100 down within the frame.
            Rect bounds = folioViewUtils.getCurrentOverlayBounds(overlay, orientation, article);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
            params.leftMargin = bounds.left;
            params.topMargin = bounds.top;
            addView(overlayView.getView(), params);
            _overlayViews.add(overlayView);
        }

        // Built after the loop, so the list is complete before any lifecycle call can reach it.
        _lifecycleDelegate = new ContentLifecycleDelegate(this, LoadPriority.ContentType.OVERLAY, signalFactory)
        {
            @Override
            public void onInView()
            {
                // Each override below runs the base behavior before forwarding, so this state's
                // own lifecycle changes before its children's do.
                super.onInView();
                for (IOverlayView overlayView : _overlayViews)
                {
                    overlayView.getLifecycleDelegate().onInView();
                }
            }

            @Override
            public void onNear(int index, WindowLocation location)
            {
                super.onNear(index, location);
                for (IOverlayView overlayView : _overlayViews)
                {
                    overlayView.getLifecycleDelegate().onNear(index, location);
                }
            }

            @Override
            public void onFar(int index, WindowLocation location)
            {
                super.onFar(index, location);
                for (IOverlayView overlayView : _overlayViews)
                {
                    overlayView.getLifecycleDelegate().onFar(index, location);
                }
            }

            @Override
            public void onOutside()
            {
                super.onOutside();
                for (IOverlayView overlayView : _overlayViews)
                {
                    overlayView.getLifecycleDelegate().onOutside();
                }
            }

            @Override
            public void onExitFar()
            {
                super.onExitFar();
                for (IOverlayView overlayView : _overlayViews)
                {
                    overlayView.getLifecycleDelegate().onExitFar();
                }
            }

            @Override
            public void onFocus()
            {
                super.onFocus();
                for (IOverlayView overlayView : _overlayViews)
                {
                    overlayView.getLifecycleDelegate().onFocus();
                }
            }

            @Override
            public void onUnfocus()
            {
                super.onUnfocus();
                for (IOverlayView overlayView : _overlayViews)
                {
                    overlayView.getLifecycleDelegate().onUnfocus();
                }
            }

            @Override
            public IContentLifecycle.ReadyState getReadyState()
            {
                // Always FULL, and the children's ready states are not consulted.
                return IContentLifecycle.ReadyState.FULL;
            }
        };
    }

    @Override
    public View getView()
    {
        return this;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(int layerType)
    {
        // Applies to this frame with no paint and does not call the child overlays' setLayerType.
        // It always reports success.
        setLayerType(layerType, null);
        return true;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        // A state with no kept overlays estimates 0.
        int estimate = 0;
        for (IOverlayView overlayView : _overlayViews)
        {
            estimate += overlayView.getMemoryEstimate(state);
        }
        return estimate;
    }
}
