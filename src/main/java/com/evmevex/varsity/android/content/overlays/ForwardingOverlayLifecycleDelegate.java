/*
 * Keeps an ordered list of child content items filled by addChild, and overrides each lifecycle
 * callback to call the base handling and then the same callback on every child, in the order they
 * were added. isFocused and isInView expose the base class's focus flag and state to the overlay
 * views that own the delegate. Those views check them before starting playback or moving the focus
 * between children.
 */
package com.evmevex.varsity.android.content.overlays;

import android.view.View;

import com.evmevex.varsity.android.content.IContent;
import com.evmevex.varsity.android.content.delegates.IContentLifecycle;
import com.evmevex.varsity.android.content.overlays.binding.OverlayBindingActionService;
import com.evmevex.varsity.android.folioview.controller.WindowLocation;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.ActivityLifecycleService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The lifecycle of an overlay view made of other content items: every lifecycle event is passed on
 * to them after the overlay's own handling, so they load and free with the overlay; focus goes
 * only to those whose view is visible. An overlay never holds back the display of its page, so it
 * always reports itself fully ready.
 */
class ForwardingOverlayLifecycleDelegate extends OverlayLifecycleDelegate
{
    /**
     * Children are only added, never removed; a child added twice receives each event twice.
     */
    private final List<IContent> _children = new ArrayList<>();

    ForwardingOverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, SignalFactory signalFactory)
    {
        super(content, bindingService, signalFactory);
    }

    ForwardingOverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, boolean autoStart, int autoStartDelay,
            Executor executor, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory)
    {
        super(content, bindingService, autoStart, autoStartDelay, executor, activityLifecycleService, signalFactory);
    }

    void addChild(IContent child)
    {
        _children.add(child);
    }

    boolean isFocused()
    {
        // Reads the base class's focus flag, which super.onFocus and super.onUnfocus run ahead of
        // the forwarding below.
        return _isFocused;
    }

    boolean isInView()
    {
        // Any state other than IN_VIEW counts as not in view.
        return _state == IContentLifecycle.LifecycleState.IN_VIEW;
    }

    @Override
    public void onInView()
    {
        super.onInView();
        for (IContent child : _children)
        {
            child.getLifecycleDelegate().onInView();
        }
    }

    @Override
    public void onNear(int index, WindowLocation location)
    {
        super.onNear(index, location);
        for (IContent child : _children)
        {
            child.getLifecycleDelegate().onNear(index, location);
        }
    }

    @Override
    public void onFar(int index, WindowLocation location)
    {
        super.onFar(index, location);
        for (IContent child : _children)
        {
            child.getLifecycleDelegate().onFar(index, location);
        }
    }

    @Override
    public void onOutside()
    {
        super.onOutside();
        for (IContent child : _children)
        {
            child.getLifecycleDelegate().onOutside();
        }
    }

    @Override
    public void onExitFar()
    {
        super.onExitFar();
        for (IContent child : _children)
        {
            child.getLifecycleDelegate().onExitFar();
        }
    }

    @Override
    public void onFocus()
    {
        super.onFocus();
        for (IContent child : _children)
        {
            // Visibility is checked at the moment of focus, so a child hidden then, such as a
            // slideshow state not shown, is skipped. The onUnfocus below still reaches every
            // child, whether it was focused or not.
            if (child.getView().getVisibility() == View.VISIBLE)
            {
                child.getLifecycleDelegate().onFocus();
            }
        }
    }

    @Override
    public void onUnfocus()
    {
        super.onUnfocus();
        for (IContent child : _children)
        {
            child.getLifecycleDelegate().onUnfocus();
        }
    }

    @Override
    public IContentLifecycle.ReadyState getReadyState()
    {
        return IContentLifecycle.ReadyState.FULL;
    }
}
