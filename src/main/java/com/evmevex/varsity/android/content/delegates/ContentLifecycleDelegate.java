package com.evmevex.varsity.android.content.delegates;

import com.evmevex.varsity.android.content.IContent;
import com.evmevex.varsity.android.content.LoadPriority;
import com.evmevex.varsity.android.folioview.controller.WindowLocation;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * The default lifecycle of a content item. It records where the item is and whether it has the
 * focus, and keeps its ready state: each change of the ready state is dispatched to the
 * ready-to-display handlers with the item. Whether the item is loaded follows its content type:
 * backgrounds (thumbnails) are loaded in the whole window, foregrounds when near or in view,
 * viewport renders only in view (see {@link LoadPriority.ContentType#isLoadedIn}). Subclasses do
 * the loading in {@link #load} and the freeing in {@link #unload}.
 * <p/>
 * The constructor does not call back into the content, which may not be complete yet.
 */
public class ContentLifecycleDelegate implements IContentLifecycle
{
    protected final IContent _content;

    /** Where the item is; null while it is outside the window. */
    protected LifecycleState _state = null;

    /** True between onFocus and onUnfocus. */
    protected boolean _isFocused = false;

    /** The objects that currently keep the item from being seen (something covers it). */
    protected final Set<Object> _visibilityBlockers = new HashSet<>();

    private final LoadPriority.ContentType _contentType;
    private final SignalFactory.SignalImpl<IContent> _readyToDisplaySignal;
    /**
     * Volatile because the ready state is read from any thread, including from ready-to-display
     * handlers.
     */
    private volatile ReadyState _readyState = ReadyState.NONE;
    /**
     * Whether load has run since the last unload. It keeps unload to one call each time the item
     * leaves the states its type loads in.
     */
    private boolean _loaded = false;

    public ContentLifecycleDelegate(IContent content, LoadPriority.ContentType contentType, SignalFactory signalFactory)
    {
        _content = content;
        _contentType = contentType;
        _readyToDisplaySignal = signalFactory.createSignal();
    }

    @Override
    public void onInView()
    {
        // Items in view all get rank 0.
        moveTo(LifecycleState.IN_VIEW, 0);
    }

    @Override
    public void onNear(int orderNear, WindowLocation location)
    {
        moveTo(LifecycleState.NEAR, orderNear);
    }

    @Override
    public void onFar(int orderFar, WindowLocation location)
    {
        moveTo(LifecycleState.FAR, orderFar);
    }

    @Override
    public void onOutside()
    {
        // Like onExitFar, this unloads if the item is loaded. Subclasses free the rest in their
        // own onExitFar.
        moveTo(null, 0);
    }

    @Override
    public void onExitFar()
    {
        moveTo(null, 0);
    }

    @Override
    public void onFocus()
    {
        _isFocused = true;
    }

    @Override
    public void onUnfocus()
    {
        _isFocused = false;
    }

    @Override
    public ReadyState getReadyState()
    {
        return _readyState;
    }

    @Override
    public void addReadyToDisplayHandler(Signal.Handler<IContent> handler)
    {
        _readyToDisplaySignal.add(handler);
    }

    @Override
    public void removeReadyToDisplayHandler(Signal.Handler<IContent> handler)
    {
        _readyToDisplaySignal.remove(handler);
    }

    /**
     * @return whether the blocker was one of the item's visibility blockers
     */
    public boolean removeVisibilityBlocker(Object blocker)
    {
        return _visibilityBlockers.remove(blocker);
    }

    /**
     * Records the item's new ready state and, when it changed, tells the handlers.
     */
    protected void setReadyState(ReadyState readyState)
    {
        // Setting the same state again dispatches nothing. Handlers get the item, not the state,
        // and read getReadyState.
        if (_readyState != readyState)
        {
            _readyState = readyState;
            _readyToDisplaySignal.dispatch(_content);
        }
    }

    /**
     * Called on every move of the item within the window that its content type loads in, with the
     * priority of the move; the item loads what it does not hold yet. Does nothing by default.
     */
    protected void load(LoadPriority priority)
    {
    }

    /**
     * Called once when the item moves to where its content type is not loaded; the item frees what
     * it loaded. Does nothing by default.
     */
    protected void unload()
    {
    }

    private void moveTo(LifecycleState state, int order)
    {
        // Recorded before load or unload, so both see the new state.
        _state = state;
        // load runs again on every move within the loaded states, so a subclass's load must
        // tolerate repeated calls.
        if (state != null && _contentType.isLoadedIn(state))
        {
            _loaded = true;
            load(new LoadPriority(state, order, _contentType));
        }
        else if (_loaded)
        {
            _loaded = false;
            unload();
        }
    }
}
