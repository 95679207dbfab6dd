package com.evmevex.varsity.android.analytics;

/**
 * This class holds static helpers only and keeps no state.
 */
public class AnalyticsEventHelper
{
    /**
     * A cached event sent later (an overlay start sent as its stop) takes the network and
     * orientation of the moment it is sent from the current event.
     */
    public static void updateNetworkAndOrientationForCachedEvent(TrackEvent cachedEvent, TrackEvent currentEvent)
    {
        // Only these two fields are overwritten; the cached event's types and values stay as they
        // were.
        cachedEvent.networkType = currentEvent.networkType;
        cachedEvent.orientation = currentEvent.orientation;
    }
}
