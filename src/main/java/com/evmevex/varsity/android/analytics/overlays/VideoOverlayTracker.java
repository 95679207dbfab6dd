/*
 * Adds video playback events to the overlay tracking, sending them straight to TrackerService
 * without the own-tracking switch or the parent chain. A video start is sent once, then suppressed
 * until a stop re-arms it, while pauses and resumes are always sent.
 */
package com.evmevex.varsity.android.analytics.overlays;

import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.foliomodel.parser.OverlayType;
import com.evmevex.varsity.android.model.Article;

/**
 * Tracks start, stop, pause and resume of video overlays
 */
public class VideoOverlayTracker extends OverlayTracker {

    /**
     * True when the next trackVideoStart should be reported; it starts true and is set again by
     * trackVideoStop.
     */
    private boolean _shouldSendVideoStart;




    public VideoOverlayTracker(Overlay overlay, Article overlayParentArticle) {
        super(overlay, overlayParentArticle, OverlayType.VIDEO);
        _shouldSendVideoStart = true;
    }




    public void trackVideoStart(int secondsWatched, int videoRemainingSeconds) {
        if (_shouldSendVideoStart) {
            _shouldSendVideoStart = false;
            _trackerService.trackFolioVideoOverlayStarted(_overlayName, _stackIndex, _screenIndex, secondsWatched, videoRemainingSeconds);
        }
    }




    public void trackVideoStop(int secondsWatched) {
        _shouldSendVideoStart = true;
        _trackerService.trackFolioVideoOverlayStopped(_overlayName, _stackIndex, _screenIndex, secondsWatched);
    }




    /**
     * Pauses and resumes leave the start flag untouched.
     */
    public void trackVideoPause(int secondsWatched) {
        _trackerService.trackFolioVideoOverlayPaused(_overlayName, _stackIndex, _screenIndex, secondsWatched);
    }




    public void trackVideoResume(int secondsWatched) {
        _trackerService.trackFolioVideoOverlayResumed(_overlayName, _stackIndex, _screenIndex, secondsWatched);
    }
}
