package com.evmevex.varsity.android.folioview.controller;

import com.evmevex.varsity.android.content.delegates.IContentLifecycle.LifecycleState;

/**
 * An enumerated value representing a location for which we will actively maintain the state of the
 * content.
 *
 */
public enum WindowLocation {
    /** Something within the view. */
    IN_VIEW(LifecycleState.IN_VIEW, 0, 0, true),

    /** Something positioned within a drawer's range. */
    NEAR_RIGHT(LifecycleState.NEAR, +1, 0, true),
    /**
     * The second number is the sub-priority used to break ties. The right, down, left, up order
     * repeats for the NEAR and FAR groups.
     */
    NEAR_DOWN(LifecycleState.NEAR, +1, 1, true),
    NEAR_LEFT(LifecycleState.NEAR, -1, 2, true),
    NEAR_UP(LifecycleState.NEAR, -1, 3, true),

    /** Something positioned outside of a drawer's range, but adjacent to the range. */
    FAR_RIGHT(LifecycleState.FAR, +2, 0, true),
    /**
     * The distance sign gives the direction. Right and down count as positive, left and up as
     * negative. WindowSize adds this value to page and article indices.
     */
    FAR_DOWN(LifecycleState.FAR, +2, 1, true),
    FAR_LEFT(LifecycleState.FAR, -2, 2, true),
    FAR_UP(LifecycleState.FAR, -2, 3, true);

    /** Constructor */
    WindowLocation(
            LifecycleState initialState,
            int distanceFromCenter,
            int subPriorityWithinWindow,
            boolean isEnabled) {
        // Enum constants exist once per class loader, so this mutable state is shared by every
        // user of the constant.
        _initialState = initialState;
        // The state starts equal to the initial state, which reset() restores.
        _state = initialState;
        _distanceFromCenter = distanceFromCenter;
        _subPriorityWithinWindow = subPriorityWithinWindow;
        _enabled = isEnabled;
    }

    /** Returns the state of the location. */
    public LifecycleState getLifecycleState() {
        return _state;
    }

    /** Sets the state of the location. */
    public void setLifecycleState(LifecycleState lifecycleState) {
        // This changes the one shared constant, so every holder of this location sees the new
        // state.
        _state = lifecycleState;
    }

    /** Returns the distance of this location from being within the user View. */
    public int getDistanceFromInView() {
        // This is a signed offset, not a magnitude. For example, NEAR_UP gives -1 and FAR_DOWN
        // gives +2.
        return _distanceFromCenter;
    }

    /** Returns a value helpful in ordering the locations when giving priority to the behaviors. */
    public int getSubPriorityWithinWindow() {
        return _subPriorityWithinWindow;
    }

    /** Returns whether this location is enabled. */
    public boolean isEnabled() {
        return _enabled;
    }

    /** Returns the location to an initial state. */
    public void reset() {
        _state = _initialState;
    }

    /** The initial state of the location. */
    private final LifecycleState _initialState;

    /** The state of the location. */
    private LifecycleState _state;

    /** A coarse representation of the location's physical distance from the drawer. */
    private final int _distanceFromCenter;

    /** An internal priority value for locations that are tied in their priority. */
    private final int _subPriorityWithinWindow;

    /** Whether the location is enabled. */
    private final boolean _enabled;
}
