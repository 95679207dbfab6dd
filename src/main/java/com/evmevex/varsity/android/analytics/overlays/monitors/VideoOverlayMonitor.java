/*
 * Uses the start events cached by the base stop monitor to enrich video events. Later events
 * inherit the engagement type of their cached start, and milestone events are built by retyping
 * the cached start itself.
 */
package com.evmevex.varsity.android.analytics.overlays.monitors;

import com.evmevex.varsity.android.analytics.AnalyticsEventHelper;
import com.evmevex.varsity.android.analytics.TrackEvent;
import com.evmevex.varsity.android.analytics.TrackEventType;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.foliomodel.parser.OverlayType;
import com.evmevex.varsity.android.signal.Signal;

/**
 * Monitors the video overlay state in order to hook the milestones to the last start
 */
public class VideoOverlayMonitor extends OverlayStopMonitor {

    /**
     * @param handler - dispatches the overlay-events
     */
    public VideoOverlayMonitor(Signal.Handler<TrackEvent> handler) {
        super(handler);
    }




    /**
     * Mutates and returns the same event; non-video events and videos with no cached start come
     * back unchanged.
     */
    public TrackEvent updateEventFromStart(TrackEvent trackEvent) {
        if (trackEvent.overlayType == OverlayType.VIDEO) {
            if (_overlayStartEvents.containsKey(trackEvent.overlayName)) {
                trackEvent.engagementType = _overlayStartEvents.get(trackEvent.overlayName).engagementType;
            }
        }

        return trackEvent;
    }




    /**
     * Returns null, after logging, when no start was cached for the overlay.
     */
    public TrackEvent getMilestoneVideoEvent(String overlayId, TrackEventType trackEventType) {
        TrackEvent milestoneTrackEvent = null;
        if (!_overlayStartEvents.containsKey(overlayId)) {
            DpsLog.e(DpsLogCategory.ANALYTICS, "Video-Milestone id: %s not tracked (no start event found)", overlayId);
        }
        else {
            // The cached object itself is retyped, not a copy, and it stays in the map, so a later
            // stop dispatch retypes it again to the overlay-stop type.
            milestoneTrackEvent = _overlayStartEvents.get(overlayId);
            milestoneTrackEvent.eventTypes.clear();
            milestoneTrackEvent.eventTypes.add(trackEventType);
            AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(milestoneTrackEvent, milestoneTrackEvent);
        }
        return milestoneTrackEvent;
    }
}
