package com.evmevex.varsity.android.content;

import com.evmevex.varsity.android.content.delegates.IContentLifecycle.LifecycleState;

/**
 * The priority of a render task: first how near the content is to the view, then which layer it
 * is, then its rank among the items at the same distance. Smaller runs first.
 */
public class LoadPriority implements Comparable<LoadPriority>
{
    /**
     * Which layer of a page tile or an overlay a content item is, in the order layers load at the
     * same distance: the browse thumbnails first, then the whole renders, then the renders of the
     * zoomed part.
     */
    public enum ContentType
    {
        /**
         * The declaration order is the load order at the same distance. compareTo uses the
         * ordinal, so reordering these constants changes which layer loads first.
         */
        TILE_BACKGROUND(LifecycleState.FAR),
        OVERLAY_BACKGROUND(LifecycleState.FAR),
        TILE_FOREGROUND(LifecycleState.NEAR),
        OVERLAY(LifecycleState.NEAR),
        TILE_VIEWPORT(LifecycleState.IN_VIEW),
        OVERLAY_VIEWPORT(LifecycleState.IN_VIEW);

        private final LifecycleState _farthestLoadedState;

        ContentType(LifecycleState farthestLoadedState)
        {
            _farthestLoadedState = farthestLoadedState;
        }

        /**
         * Whether a layer of this type is loaded in the given state: backgrounds in the whole
         * window, whole renders when near or in view, viewport renders only in view.
         */
        public boolean isLoadedIn(LifecycleState state)
        {
            // Relies on the lifecycle states being declared nearest first (IN_VIEW 0, NEAR 1, FAR
            // 2). For example, TILE_FOREGROUND, which reaches NEAR, is loaded in IN_VIEW (0 ≤ 1)
            // and in NEAR, but not in FAR (2 > 1).
            return state.ordinal() <= _farthestLoadedState.ordinal();
        }
    }

    private final LifecycleState _state;
    private final int _order;
    private final ContentType _contentType;

    /**
     * @param order the rank of the item among those in the same state
     */
    public LoadPriority(LifecycleState state, int order, ContentType contentType)
    {
        _state = state;
        _order = order;
        _contentType = contentType;
    }

    @Override
    public int compareTo(LoadPriority other)
    {
        // Distance decides first: in view, then near, then far.
        int result = Integer.compare(_state.ordinal(), other._state.ordinal());
        if (result == 0)
        {
            result = Integer.compare(_contentType.ordinal(), other._contentType.ordinal());
        }
        if (result == 0)
        {
            // The rank only breaks ties between items of the same state and type.
            result = Integer.compare(_order, other._order);
        }
        return result;
    }

    @Override
    public String toString()
    {
        // For example "NEAR/OVERLAY/2".
        return _state + "/" + _contentType + "/" + _order;
    }
}
