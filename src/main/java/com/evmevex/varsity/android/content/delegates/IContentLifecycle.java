package com.evmevex.varsity.android.content.delegates;

import com.evmevex.varsity.android.content.IContent;
import com.evmevex.varsity.android.folioview.controller.WindowLocation;
import com.evmevex.varsity.android.signal.Signal;

/**
 * The lifecycle of a content item as the window of loaded content moves through the folio: the
 * reading view tells each item where it is (in view, near or far) and when it leaves the window,
 * and the item loads and frees what it shows accordingly.
 */
public interface IContentLifecycle
{
    /**
     * Where an item is in the window, nearest first (the order load priorities sort by).
     */
    enum LifecycleState
    {
        /**
         * The declaration order is used as an ordinal by LoadPriority and ContentType.isLoadedIn.
         * Inserting a state changes which types load where, and the load order.
         */
        IN_VIEW,
        NEAR,
        FAR
    }

    /**
     * How much of an item is ready to be shown, least ready first: nothing, a stand-in (a
     * thumbnail, a page that is still loading), or all of it.
     */
    enum ReadyState
    {
        NONE,
        PARTIAL,
        FULL
    }

    /**
     * May be read on any thread.
     */
    ReadyState getReadyState();

    /** The item is on screen. */
    void onInView();

    /**
     * The item is next to the one in view.
     *
     * @param orderNear the item's rank among the near items, the first to load first
     */
    void onNear(int orderNear, WindowLocation location);

    /**
     * The item is at the edge of the window.
     *
     * @param orderFar the item's rank among the far items, the first to load first
     */
    void onFar(int orderFar, WindowLocation location);

    /** The item is out of the window for now (the screen is hidden): what it loaded is freed. */
    void onOutside();

    /** The item has left the window and is dropped: everything it holds is freed. */
    void onExitFar();

    /** The item is the one the reader is looking at, and the page has come to rest. */
    void onFocus();

    /**
     * The item is no longer the one looked at. Audio overlays stop playing here.
     */
    void onUnfocus();

    /**
     * The handler is called with the item each time its ready state changes, on any thread.
     */
    void addReadyToDisplayHandler(Signal.Handler<IContent> handler);

    /**
     * Removes a handler that was added with addReadyToDisplayHandler.
     */
    void removeReadyToDisplayHandler(Signal.Handler<IContent> handler);
}
