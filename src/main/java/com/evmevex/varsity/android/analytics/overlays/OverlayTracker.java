/*
 * Reports analytics for one overlay through the injected TrackerService, tagging each event with
 * the overlay's name and type, its article's index and a screen index fixed at construction.
 * Starts go out through doOwnTrackStart, which honours _ownTrackingEnabled. A user-initiated start
 * also walks up the _parent chain, so each ancestor reports its own user-initiated start naming
 * the originating overlay. Stops are reported only for this tracker and never passed to the
 * parent.
 */
package com.evmevex.varsity.android.analytics.overlays;

import android.graphics.Rect;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.analytics.EngagementType;
import com.evmevex.varsity.android.analytics.TrackerService;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.foliomodel.Dimension;
import com.evmevex.varsity.android.foliomodel.LayoutType;
import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.foliomodel.parser.OverlayType;
import com.evmevex.varsity.android.folioview.controller.FolioViewUtils;
import com.evmevex.varsity.android.model.Article;

import javax.inject.Inject;

public class OverlayTracker {

    @Inject
    protected TrackerService _trackerService;

    @Inject
    FolioViewUtils _folioViewUtils;

    protected String _overlayName;
    protected OverlayType _overlayType;
    /**
     * _stackIndex is the article's index; _screenIndex is computed once in the constructor and not
     * updated afterwards.
     */
    protected int _stackIndex;
    protected int _screenIndex;
    protected boolean _ownTrackingEnabled = true;

    protected OverlayTracker _parent;




    public OverlayTracker(Overlay overlay, Article currentArticle, OverlayType overlayType) {
        _overlayName = overlay.id;
        _overlayType = overlayType;

        // Every Overlay-Tracker has a parent (null by default). A USER_INITIATED start of this overlay is passed up to the parent chain,
        // and each parent tracks its own start as USER_INITIATED with this overlay as the triggering inner overlay.
        // By default _ownTrackingEnabled = true; it can be changed with the {@link #setOwnTrackingEnabled} method
        _ownTrackingEnabled = true;

        _stackIndex = currentArticle.getIndex();

        // Injection has to happen before computeScreenIndex, which reads _folioViewUtils; in the
        // other order that field would still be null.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _screenIndex = computeScreenIndex(overlay, currentArticle);
    }




    /**
     * Returns 0 while the article smooth-scrolls and -1 when the overlay bounds are unknown.
     * Otherwise it returns the page the overlay's centre falls on, e.g. a horizontal layout with
     * centerX 2500 and folio width 1024 gives 2500 / 1024 = 2 by integer division.
     */
    protected int computeScreenIndex(Overlay overlay, Article currentArticle) {
        int screenIndex = 0;
        if (!_folioViewUtils.isCurrentArticleSmoothscrolling(currentArticle)) {
            final Rect absOverlayBounds = _folioViewUtils.getCurrentOverlayBounds(overlay, currentArticle);
            final Dimension folioDimensions = _folioViewUtils.getCurrentFolioDimensions(currentArticle.getFolio());
            if (absOverlayBounds == null) {
                DpsLog.w(DpsLogCategory.ANALYTICS, "overlayBounds is null");
                screenIndex = -1;
            } else {
                final LayoutType actualLayoutType = _folioViewUtils.getCurrentArticleLayoutPolicy(currentArticle, null);
                if (actualLayoutType == LayoutType.VERTICAL) {
                    screenIndex = absOverlayBounds.centerY() / folioDimensions.height;
                } else {
                    screenIndex = absOverlayBounds.centerX() / folioDimensions.width;
                }
            }
        }

        return screenIndex;
    }




    public void trackView() {
        _trackerService.trackFolioOverlayView(_overlayName, _overlayType, _stackIndex, _screenIndex);
    }




    /**
     * Passes the originating overlay's name and type up unchanged, so every ancestor reports the
     * same inner overlay, not its direct child.
     */
    protected void trackUserInitiatedStartTriggeredByInnerOverlay(String innerOverlayName, OverlayType innerOverlayType) {
        doOwnTrackStart(false, innerOverlayName, innerOverlayType);

        if (_parent != null) {
            _parent.trackUserInitiatedStartTriggeredByInnerOverlay(innerOverlayName, innerOverlayType);
        }
    }




    public void trackStart(boolean isOverlayAutoStarted) {
        doOwnTrackStart(isOverlayAutoStarted, null, null);

        // Auto starts stay local, but the parent is notified even when own tracking is disabled,
        // so a silent tracker still relays user starts upward.
        if (_parent != null && !isOverlayAutoStarted) {
            _parent.trackUserInitiatedStartTriggeredByInnerOverlay(_overlayName, _overlayType);
        }
    }




    protected void doOwnTrackStart(boolean isOverlayAutoStarted, String innerOverlayName, OverlayType innerOverlayType) {
        // innerOverlayName and innerOverlayType are only set when the start was triggered by an inner overlay
        if (_ownTrackingEnabled) {
            final EngagementType engagementType = isOverlayAutoStarted ? EngagementType.AUTO_STARTED : EngagementType.USER_INITIATED;
            _trackerService.trackFolioOverlayStarted(_overlayName, _overlayType, _stackIndex, _screenIndex,
                    engagementType, innerOverlayName, innerOverlayType);
        }
    }




    public void trackStop() {
        if (_ownTrackingEnabled) {
            _trackerService.trackFolioOverlayStopped(_overlayName, _overlayType);
        }
    }




    public void setParent(OverlayTracker parent) {
        _parent = parent;
    }




    // Sets whether or not the Overlay-Tracker tracks its own overlay start and stop
    public void setOwnTrackingEnabled(boolean isOwnTrackingEnabled) {
        // Only gates this tracker's own start and stop events; trackView and the notification of
        // the parent are not affected.
        _ownTrackingEnabled = isOwnTrackingEnabled;
    }
}
