package com.evmevex.varsity.android.analytics;

import com.evmevex.varsity.android.foliomodel.parser.OverlayType;
import com.evmevex.varsity.android.model.Orientation;
import com.evmevex.varsity.android.utils.NetworkType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One analytics event: its types, the overlay it concerns (if any), the network and screen
 * orientation at the time it happened, and its other values by the name the backend gets them
 * under.
 */
public class TrackEvent
{
    /**
     * This is a list, so one event can go out under several types; send passes it to the backend
     * once per entry.
     */
    public final List<TrackEventType> eventTypes = new ArrayList<>();
    public String overlayName;
    public OverlayType overlayType;
    public EngagementType engagementType;
    public NetworkType networkType;
    public Orientation orientation;
    /**
     * Insertion order is kept, and this is the order the values reach the backend, after the fixed
     * properties.
     */
    public final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * A copy of the event with all its properties, carrying only the given type.
     */
    public static TrackEvent duplicateEventWithAllProperties(TrackEvent event, TrackEventType eventType)
    {
        TrackEvent duplicate = new TrackEvent();
        // The copy carries the given type only; the source's types are not copied.
        duplicate.eventTypes.add(eventType);
        duplicate.overlayName = event.overlayName;
        duplicate.overlayType = event.overlayType;
        duplicate.engagementType = event.engagementType;
        duplicate.networkType = event.networkType;
        duplicate.orientation = event.orientation;
        // This is a shallow copy: the value objects are shared with the source.
        duplicate.values.putAll(event.values);
        return duplicate;
    }
}
