package com.evmevex.varsity.android.analytics.overlays;

import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.foliomodel.parser.OverlayType;
import com.evmevex.varsity.android.model.Article;

/**
 * Overlay tracker that tracks a start only once until the overlay is stopped
 */
public class OverlayStartTracker extends OverlayTracker {

    /**
     * True between a tracked start and the next tracked stop; guards against duplicate starts and
     * unmatched stops.
     */
    private boolean _isStartAlreadyTracked;




    public OverlayStartTracker(Overlay overlay, Article currentArticle, OverlayType overlayType) {
        super(overlay, currentArticle, overlayType);
    }




    /**
     * Only tracks the first call of this method until {@link #trackStop()} is called
     */
    @Override
    public void trackStart(boolean isOverlayAutoStarted) {
        // Repeated starts are dropped, so the parent chain is also notified only once per
        // start/stop cycle.
        if (!_isStartAlreadyTracked) {
            _isStartAlreadyTracked = true;
            super.trackStart(isOverlayAutoStarted);
        }
    }




    /**
     * Only tracks this method if {@link #trackStart(boolean)} has been called and tracked earlier
     */
    @Override
    public void trackStop() {
        // A stop without a preceding tracked start is ignored, keeping start and stop events
        // paired.
        if (_isStartAlreadyTracked) {
            _isStartAlreadyTracked = false;
            super.trackStop();
        }
    }




    public boolean isStartAlreadyTracked() {
        return _isStartAlreadyTracked;
    }




    /**
     * Lets callers restore or reset the pairing state, e.g. to suppress the next start by setting
     * it to true.
     */
    public void setStartAlreadyTracked(boolean isAlreadyTracked) {
        _isStartAlreadyTracked = isAlreadyTracked;
    }
}
