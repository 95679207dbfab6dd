package com.evmevex.varsity.android.folioview.controller;

/**
 * The size of an immediate evaluation around the drawer. We evaluate one drawer-adjacent FolioView
 * item in each direction, as well as some more distant FolioView items.
 *
 * <p>We store whether each location about the drawer is enabled in an array indexed by the
 * location's ordinal.
 */
public class WindowSize {
    /** Creates a window size with all locations disabled. */
    public WindowSize() {
        // The array is filled with false already; this call keeps that starting state explicit.
        setLocationsToDisabled();
    }

    /** Sets the location that is in the center of the window. */
    public void setCenterLocation(WindowLocation location) {
        _centerLocation = location;
    }

    /** Gets the location that is in the center of the window. */
    public WindowLocation getCenterLocation() {
        return _centerLocation;
    }

    /** Sets all the locations as disabled. */
    public void setLocationsToDisabled() {
        for (WindowLocation location : WindowLocation.values()) {
            // The array is indexed by ordinal, so reordering the enum changes which slot each
            // location uses.
            _locations[location.ordinal()] = false;
        }
    }

    /** Sets all the locations to their initial values. */
    public void setLocationsToInitialValues() {

        // Each location starts out enabled or disabled as the location itself says.
        for (WindowLocation location : WindowLocation.values()) {
            // Every current constant is built with enabled set to true, so this enables all nine
            // locations.
            _locations[location.ordinal()] = location.isEnabled();
        }
    }

    /** Determines whether the size contains any enabled locations. */
    public boolean containsEnabledWindowLocation() {
        boolean containsValue = false;
        for (boolean enabled : _locations) {
            if (enabled) {
                containsValue = true;
                break;
            }
        }
        return containsValue;
    }

    /** Determines whether the size contains any enabled locations to the right. */
    public boolean containsEnabledRightSideWindowLocation() {
        return _locations[WindowLocation.NEAR_RIGHT.ordinal()]
                || _locations[WindowLocation.FAR_RIGHT.ordinal()];
    }

    /** Determines whether the size contains any enabled locations to the left. */
    public boolean containsEnabledLeftSideWindowLocation() {
        return _locations[WindowLocation.NEAR_LEFT.ordinal()]
                || _locations[WindowLocation.FAR_LEFT.ordinal()];
    }

    /** Copies the state of the window configuration. */
    public void copyEnabledWindowLocations(WindowSize windowSize) {
        for (WindowLocation location : WindowLocation.values()) {
            // The center location is not copied; only the enabled flags are.
            _locations[location.ordinal()] = windowSize.get(location);
        }
    }

    /** Copies the state of the locations that are to the right of the center of the window. */
    public void copyEnabledRightWindowLocations(WindowSize windowSize) {
        // The center is reset, so it stays null when no right-side location is enabled.
        _centerLocation = null;
        for (WindowLocation location : WindowLocation.values()) {
            switch (location) {
                case NEAR_RIGHT:
                case FAR_RIGHT:
                    boolean isEnabled = windowSize.get(location);
                    // NEAR_RIGHT comes before FAR_RIGHT in ordinal order, so the nearer enabled
                    // side becomes the center.
                    if (isEnabled && _centerLocation == null) {
                        _centerLocation = location;
                    }
                    _locations[location.ordinal()] = isEnabled;
                    break;

                default:
                    // This location is disabled as this class contains values only to the right of
                    // the drawer.
                    _locations[location.ordinal()] = false;
                    break;
            }
        }
    }

    /** Copies the state of the locations that are to the left of the center of the window. */
    public void copyEnabledLeftWindowLocations(WindowSize windowSize) {
        // The center is reset, so it stays null when no left-side location is enabled.
        _centerLocation = null;
        for (WindowLocation location : WindowLocation.values()) {
            switch (location) {
                case NEAR_LEFT:
                case FAR_LEFT:
                    boolean isEnabled = windowSize.get(location);
                    // NEAR_LEFT comes before FAR_LEFT in ordinal order, so the nearer enabled side
                    // becomes the center.
                    if (isEnabled && _centerLocation == null) {
                        _centerLocation = location;
                    }
                    _locations[location.ordinal()] = isEnabled;
                    break;

                default:
                    // This location is disabled as this class contains values only to the left of
                    // the drawer.
                    _locations[location.ordinal()] = false;
                    break;
            }
        }
    }

    /** Consume the immediate vertical slice. */
    public void consumeVerticalSlice() {

        // A switch on a null center throws NullPointerException, which happens after a side copy
        // that found nothing enabled. NEAR or FAR up and down centers throw IllegalStateException
        // instead.
        switch (_centerLocation) {
            case NEAR_RIGHT:
            case FAR_RIGHT:
            case NEAR_LEFT:
            case FAR_LEFT:
                // Store the location's ordinal so that we don't have to keep calling it.
                int centerLocationOrdinal = _centerLocation.ordinal();

                // The user sees only the given location.
                for (int index = 0; index < _locations.length; index++) {
                    // This keeps the center flag as it was, even if it is false; the flag is not
                    // forced to true.
                    if (index != centerLocationOrdinal) {
                        _locations[index] = false;
                    }
                }
                break;
            case IN_VIEW:

                // The user can view all the locations in the vertical slice.
                for (int index = 0; index < _locations.length; index++) {
                    // An IN_VIEW center turns on the whole column (in view, plus up and down, near
                    // and far), whatever the earlier flags were.
                    WindowLocation currentLocation = WindowLocation.values()[index];
                    switch (currentLocation) {
                        case IN_VIEW:
                        case NEAR_DOWN:
                        case NEAR_UP:
                        case FAR_DOWN:
                        case FAR_UP:
                            _locations[index] = true;
                            break;
                        default:
                            _locations[index] = false;
                            break;
                    }
                }
                break;
            default:
                throw new IllegalStateException("Unsupported location for vertical slice "
                        + _centerLocation);
        }
    }

    /**
     * Unconsume any location within some distance up or down from the given location's vertical
     * position. Determines new range where resulting content remains.
     */
    public void unconsumeAroundVerticalSlice(
            int[] rangeToUnconsume, int pageInPart, int minPage, int maxPage) {
        // The range is written through the array the caller passes in. Index 0 holds the lowest
        // page and index 1 the highest, and the array must have at least two slots.
        switch (_centerLocation) {
            case NEAR_RIGHT:
            case FAR_RIGHT:
            case NEAR_LEFT:
            case FAR_LEFT:
                // Store the location's ordinal so that we don't have to keep calling it.
                int centerLocationOrdinal = _centerLocation.ordinal();

                // The user sees only the given location.
                for (int index = 0; index < _locations.length; index++) {
                    // If this is the location being kept
                    if (index == centerLocationOrdinal) {
                        // A side center covers only its own page. When that center is disabled,
                        // the range becomes -1 to -1, meaning there is nothing to load.
                        if (_locations[index]) {
                            rangeToUnconsume[0] = pageInPart;
                            rangeToUnconsume[1] = pageInPart;
                        } else {
                            rangeToUnconsume[0] = -1;
                            rangeToUnconsume[1] = -1;
                        }
                    } else {
                        // This location is disabled.
                        _locations[index] = false;
                    }
                }
                break;
            case IN_VIEW:

                // The range starts at the current page, so it is never empty when the center is
                // IN_VIEW.
                rangeToUnconsume[0] = pageInPart;
                rangeToUnconsume[1] = pageInPart;

                for (int index = 0; index < _locations.length; index++) {
                    // Only locations that are already enabled are looked at. Disabled off-column
                    // locations stay disabled because the else branch below is skipped for them.
                    if (_locations[index]) {
                        WindowLocation currentLocation = WindowLocation.values()[index];
                        switch (currentLocation) {
                            case IN_VIEW:
                            case NEAR_DOWN:
                            case NEAR_UP:
                            case FAR_DOWN:
                            case FAR_UP:
                                // For example, with pageInPart 3 and pages 0 to 4: FAR_UP gives 1,
                                // NEAR_UP 2, NEAR_DOWN 4, and FAR_DOWN 5, which is dropped, so the
                                // range is 1 to 4.
                                int destinationPage =
                                        pageInPart + currentLocation.getDistanceFromInView();

                                // Only keep those whose page lies within the given bounds.
                                _locations[index] =
                                        _locations[index]
                                                && destinationPage >= minPage
                                                && destinationPage <= maxPage;

                                // We only need to determine the range in the vertical direction.
                                if (_locations[index]) {
                                    // The else-if is enough here because the range starts at
                                    // pageInPart and each page moves at most one bound.
                                    if (destinationPage < rangeToUnconsume[0]) {
                                        rangeToUnconsume[0] = destinationPage;
                                    } else if (destinationPage > rangeToUnconsume[1]) {
                                        rangeToUnconsume[1] = destinationPage;
                                    }
                                }
                                break;
                            default:
                                _locations[index] = false;
                                break;
                        }
                    }
                }
                break;
            default:
                throw new IllegalStateException("Unsupported location for vertical slice "
                        + _centerLocation);
        }
    }

    /** Unconsume any location within some distance left or right from the given location. */
    public void unconsumeAroundHorizontalSlice(
            int[] rangeToUnconsume, int articleInPart, int minArticle, int maxArticle) {

        // The center is not limited to IN_VIEW. Side centers are allowed here, unlike in the
        // vertical methods, and null throws NullPointerException.
        switch (_centerLocation) {
            case NEAR_RIGHT:
            case FAR_RIGHT:
            case NEAR_LEFT:
            case FAR_LEFT:
            case IN_VIEW:
                // Index 0 holds the lowest article and index 1 the highest, and both start at the
                // current article.
                rangeToUnconsume[0] = articleInPart;
                rangeToUnconsume[1] = articleInPart;

                for (int index = 0; index < _locations.length; index++) {
                    if (_locations[index]) {
                        WindowLocation currentLocation = WindowLocation.values()[index];
                        switch (currentLocation) {
                            case NEAR_RIGHT:
                            case FAR_RIGHT:
                            case NEAR_LEFT:
                            case FAR_LEFT:
                            case IN_VIEW:
                                // Offsets are taken relative to the center. For example, with a
                                // NEAR_RIGHT center (+1) and articleInPart 5: IN_VIEW gives 4,
                                // NEAR_RIGHT gives 5, and FAR_RIGHT gives 6.
                                int destinationArticleInPart =
                                        currentLocation.getDistanceFromInView()
                                                + articleInPart
                                                - _centerLocation.getDistanceFromInView();

                                // Only keep those whose article lies within the given bounds.
                                _locations[index] =
                                        _locations[index]
                                                && destinationArticleInPart >= minArticle
                                                && destinationArticleInPart <= maxArticle;

                                // We only need to determine the range in the horizontal direction.
                                if (_locations[index]) {
                                    if (destinationArticleInPart < rangeToUnconsume[0]) {
                                        rangeToUnconsume[0] = destinationArticleInPart;
                                    } else if (destinationArticleInPart > rangeToUnconsume[1]) {
                                        rangeToUnconsume[1] = destinationArticleInPart;
                                    }
                                }
                                break;
                            default:
                                // Up and down locations are turned off here, so after this call
                                // only horizontal locations can remain enabled.
                                _locations[index] = false;
                                break;
                        }
                    }
                }
                break;
            default:
                throw new IllegalStateException("Unsupported location for horizontal slice "
                        + _centerLocation);
        }
    }

    /** Disables each drawer position that is enabled in the given window size. */
    public void disableFrom(WindowSize otherWindowSize) {
        for (WindowLocation location : WindowLocation.values()) {
            // Only flags are cleared here; this never enables a location and never changes the
            // center.
            if (otherWindowSize.get(location)) {
                _locations[location.ordinal()] = false;
            }
        }
    }

    /** Returns whether a location is enabled. */
    public boolean get(WindowLocation location) {
        return _locations[location.ordinal()];
    }

    /** The locations around the given position. */
    private final boolean[] _locations = new boolean[WindowLocation.values().length];

    /** The center location around which each other location is computed. */
    private WindowLocation _centerLocation;
}
