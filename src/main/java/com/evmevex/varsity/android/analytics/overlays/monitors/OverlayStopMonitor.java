package com.evmevex.varsity.android.analytics.overlays.monitors;

import com.evmevex.varsity.android.analytics.AnalyticsEventHelper;
import com.evmevex.varsity.android.analytics.EngagementType;
import com.evmevex.varsity.android.analytics.TrackEvent;
import com.evmevex.varsity.android.analytics.TrackEventType;
import com.evmevex.varsity.android.signal.Signal;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches the first start event of each overlay and dispatches it as an overlay-stop event
 * when the overlay is stopped
 */
public class OverlayStopMonitor {

    /**
     * Keyed by overlay name; holds only the first start event until that overlay is stopped.
     */
    protected Map<String, TrackEvent> _overlayStartEvents;
    protected Signal.Handler<TrackEvent> _handler;
    private String _currentOverlayBeingStopped;
    
    
    

    /**
     * @param handler - dispatches the overlay-events
     */
    public OverlayStopMonitor(Signal.Handler<TrackEvent> handler) {
        this._handler = handler;
        _overlayStartEvents = new HashMap<String, TrackEvent>();
    }

    
    

    /**
     * @return True if the overlay with the passed overlayId has been registered already with monitorOverlayStarted()
     */
    public boolean isOverlayMonitored(String overlayId) {
        return _overlayStartEvents.containsKey(overlayId);
    }
    
    

    /**
     * @return True while the stop event of the overlay is being dispatched
     */
    public boolean shouldSendOverlayStop(String overlayId) {
        // Only true inside the onDispatch call made by dispatchOverlayStoppedEvent for this
        // overlay.
        return (_currentOverlayBeingStopped != null && _currentOverlayBeingStopped.equals(overlayId));
    }


    
    

    /**
     * Iterates over a copy of the keys because each dispatch removes its entry from the map.
     */
    public void dispatchOverlayStoppedEvents(TrackEvent event) {
        final String[] overlayIds = _overlayStartEvents.keySet().toArray(new String[0]);
        for (final String overlayId : overlayIds) {
            dispatchOverlayStoppedEvent(overlayId, event);
        }
    }
    
    

    
    /**
     * A later start of an overlay already monitored is ignored, keeping the first start's
     * properties.
     */
    public void monitorOverlayStarted(TrackEvent trackEvent) {
        if (!isOverlayMonitored(trackEvent.overlayName)) {
            _overlayStartEvents.put(trackEvent.overlayName, trackEvent);
        }
    }




    /**
     * Stops for overlays never started here are dropped.
     */
    public void monitorOverlayStopped(TrackEvent trackEvent) {
        if (isOverlayMonitored(trackEvent.overlayName)) {
            dispatchOverlayStoppedEvent(trackEvent.overlayName, trackEvent);
        }
    }




    protected void dispatchOverlayStoppedEvent(String overlayName, TrackEvent trackEvent) {
        final TrackEvent startTrackEvent = _overlayStartEvents.get(overlayName);

        if (startTrackEvent != null) {
            // The cached start event itself is reused as the stop event, keeping its start
            // properties while taking network and orientation from the stop event.
            startTrackEvent.eventTypes.clear();
            startTrackEvent.eventTypes.add(TrackEventType.FOLIO_OVERLAY_STOP);
            AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(startTrackEvent, trackEvent);
            // Removed before dispatch, so a handler that starts the overlay again registers a
            // fresh start.
            _overlayStartEvents.remove(overlayName);

            // Marks the overlay so that shouldSendOverlayStop() allows its stop during the dispatch
            _currentOverlayBeingStopped = overlayName;

            _handler.onDispatch(startTrackEvent);

            // Cleared afterwards; a handler throwing would leave the marker set.
            _currentOverlayBeingStopped = null;
        }
    }




    /**
     * Returns null when the overlay has no cached start event.
     */
    public EngagementType getEngagementTypeOfTriggeringOverlay(String overlayName) {
        EngagementType engagementType = null;
        final TrackEvent trackEvent = _overlayStartEvents.get(overlayName);
        if (trackEvent != null) {
            engagementType = trackEvent.engagementType;
        }

        return engagementType;
    }
}
