/*
 * Lets an overlay expose the OverlayTracker that reports its analytics events.
 */
package com.evmevex.varsity.android.analytics.overlays;

public interface ITrackableOverlay {

    OverlayTracker getTracker();
}
