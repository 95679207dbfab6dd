package com.evmevex.varsity.android.analytics.overlays.monitors;

import com.evmevex.varsity.android.analytics.TrackEvent;
import com.evmevex.varsity.android.analytics.TrackEventType;
import com.evmevex.varsity.android.signal.Signal;

/**
 * Monitors the button-audio overlays
 */
public class AudioOverlayMonitor extends OverlayStopMonitor {

    /**
     * @param handler - dispatches the audio-events
     */
    public AudioOverlayMonitor(Signal.Handler<TrackEvent> handler) {
        super(handler);
    }




    @Override
    public void monitorOverlayStarted(TrackEvent trackEvent) {
        // Checked before the super call, since the super call registers the overlay and would make
        // it look already monitored.
        final boolean isMonitored = isOverlayMonitored(trackEvent.overlayName);

        super.monitorOverlayStarted(trackEvent);

        // An audio-start event is only dispatched for the first start of a not yet monitored overlay
        if (!isMonitored) {
            final TrackEvent audioStartEvent = TrackEvent.duplicateEventWithAllProperties(trackEvent, TrackEventType.AUDIO_STARTED);
            _handler.onDispatch(audioStartEvent);
        }
    }




    @Override
    public void dispatchOverlayStoppedEvent(String overlayName, TrackEvent trackEvent) {
        // Read before the super call, which removes the cached start event from the map.
        final TrackEvent startTrackEvent = _overlayStartEvents.get(overlayName);

        super.dispatchOverlayStoppedEvent(overlayName, trackEvent);

        if (startTrackEvent != null) {
            // The cached overlay-start event gets copied and dispatched as an audio-stop-event
            final TrackEvent audioStopEvent = TrackEvent.duplicateEventWithAllProperties(startTrackEvent, TrackEventType.AUDIO_STOPPED);
            _handler.onDispatch(audioStopEvent);
        }
    }
}
