/*
 * Builds analytics events from the viewer's download, purchase, custom, overlay, video and URL
 * calls and passes them to one AnalyticsBackend through the single private send method. Each track
 * method starts from createEvent, which stamps the current network type and orientation. It then
 * adds its own values and sends the event, hands it to an overlay monitor, or does both; video
 * events pass through the video monitor before they are sent. The three monitors are built with
 * the same handler, so whatever they dispatch later goes through send as well. The opt-in
 * preference is read on every send, so switching tracking off stops the very next event.
 */
package com.evmevex.varsity.android.analytics;

import android.net.NetworkInfo;

import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.analytics.overlays.monitors.AudioOverlayMonitor;
import com.evmevex.varsity.android.analytics.overlays.monitors.OverlayStopMonitor;
import com.evmevex.varsity.android.analytics.overlays.monitors.VideoOverlayMonitor;
import com.evmevex.varsity.android.foliomodel.parser.OverlayType;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.utils.DeviceUtils;
import com.evmevex.varsity.android.utils.NetworkType;
import com.evmevex.varsity.android.utils.NetworkUtils;
import com.evmevex.varsity.android.utils.PreferencesService;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Front of the analytics backend: turns folio download, purchase, custom, overlay, video and URL
 * events into {@link TrackEvent}s and sends them, but only while the user has opted in.
 * An overlay stop is sent as the overlay's first start with the stop's type, network and
 * orientation (the monitors do that); a stop without a start is dropped.
 */
@Singleton
public class TrackerService
{
    /**
     * Read on every send to check the opt-in, never cached.
     */
    private final PreferencesService _preferencesService;
    /**
     * Queried by createEvent for connectivity and network info each time an event is built.
     */
    private final NetworkUtils _networkUtils;
    private final DeviceUtils _deviceUtils;
    private final AnalyticsBackend _backend = new AnalyticsBackend();
    /**
     * One monitor per overlay kind, chosen by getMonitor: video, audio, and one for all other
     * types.
     */
    private final OverlayStopMonitor _overlayStopMonitor;
    private final VideoOverlayMonitor _videoOverlayMonitor;
    private final AudioOverlayMonitor _audioOverlayMonitor;

    @Inject
    public TrackerService(PreferencesService preferencesService, NetworkUtils networkUtils, DeviceUtils deviceUtils)
    {
        _preferencesService = preferencesService;
        _networkUtils = networkUtils;
        _deviceUtils = deviceUtils;

        // The monitors get this handler instead of the backend, so events they dispatch later
        // still pass the opt-in check and the null filtering in send. It is built in the
        // constructor because it calls this instance's send.
        Signal.Handler<TrackEvent> sendHandler = new Signal.Handler<TrackEvent>()
        {
            @Override
            public void onDispatch(TrackEvent event)
            {
                send(event);
            }
        };
        _overlayStopMonitor = new OverlayStopMonitor(sendHandler);
        _videoOverlayMonitor = new VideoOverlayMonitor(sendHandler);
        _audioOverlayMonitor = new AudioOverlayMonitor(sendHandler);
    }

    /**
     * True only when the user opted in; a question never answered counts as not enabled.
     */
    public boolean getTrackerEnabled()
    {
        return Boolean.TRUE.equals(_preferencesService.getBoolean(R.string.pref_trackerEnabled));
    }

    public void trackFolioDownloadStarted(String folioId, String issueId, PurchaseType purchaseType, String subscriberId, String subscriberType)
    {
        // Start and completion share createDownloadEvent and carry the purchase type as its
        // notation, e.g. SINGLE is sent as "single".
        send(createDownloadEvent(TrackEventType.FOLIO_DOWNLOAD_START, folioId, issueId, purchaseType, subscriberId, subscriberType));
    }

    public void trackFolioDownloadResume(String folioId)
    {
        TrackEvent event = createEvent(TrackEventType.FOLIO_DOWNLOAD_RESUME);
        // A resume carries only the folio id, with no issue or purchase type.
        event.values.put("folioId", folioId);
        send(event);
    }

    public void trackFolioDownloadCompleted(String folioId, String issueId, PurchaseType purchaseType, String subscriberId, String subscriberType)
    {
        send(createDownloadEvent(TrackEventType.FOLIO_DOWNLOAD_COMPLETE, folioId, issueId, purchaseType, subscriberId, subscriberType));
    }

    public void trackFolioDownloadPause(Folio folio, AnalyticsFolioDownloadPathingState pathingState)
    {
        TrackEvent event = createFolioEvent(TrackEventType.FOLIO_DOWNLOAD_PAUSE, folio);
        // Stored as the enum itself; send turns it into text with toString, so PAUSED_BY_USER is
        // sent as "PAUSED_BY_USER".
        event.values.put("pathingState", pathingState);
        send(event);
    }

    public void trackFolioDownloadCancelled(Folio folio)
    {
        send(createFolioEvent(TrackEventType.FOLIO_DOWNLOAD_CANCEL, folio));
    }

    public void trackFolioDownloadRecoverableError(Folio folio, AnalyticsFolioDownloadErrorType errorType)
    {
        TrackEvent event = createFolioEvent(TrackEventType.FOLIO_DOWNLOAD_RECOVERABLE_ERROR, folio);
        // Same conversion as the pathing state: DISK_ERROR is sent as "DISK_ERROR".
        event.values.put("errorType", errorType);
        send(event);
    }

    public void trackFolioDownloadFailed(Folio folio, AnalyticsFolioDownloadErrorType errorType)
    {
        TrackEvent event = createFolioEvent(TrackEventType.FOLIO_DOWNLOAD_FAIL, folio);
        event.values.put("errorType", errorType);
        send(event);
    }

    /**
     * A purchase start or completion reported by a page.
     */
    public void trackFolioPurchaseExtra(TrackEventType eventType, PurchaseType purchaseType, String productId, String issueId, String folioManifestId, String purchasePrice,
            String subscriberId, String subscriberType, String screenId, String stackId, String stackTitle,
            String customVariable1, String customVariable2, String customVariable3, String customVariable4, String customVariable5,
            String customVariable6, String customVariable7, String customVariable8, String customVariable9, String customVariable10)
    {
        TrackEvent event = createEvent(eventType);
        // The notation, not the constant name, is sent: SUBSCRIPTION goes out as "subscription".
        event.values.put("purchaseType", purchaseType.getViewerPurchaseTypeNotation());
        event.values.put("productId", productId);
        event.values.put("issueId", issueId);
        event.values.put("folioManifestId", folioManifestId);
        event.values.put("purchasePrice", purchasePrice);
        event.values.put("subscriberId", subscriberId);
        event.values.put("subscriberType", subscriberType);
        // The ten custom variables are numbered in argument order; any that are null are dropped
        // later in send.
        putPageValues(event, screenId, stackId, stackTitle, customVariable1, customVariable2, customVariable3, customVariable4, customVariable5,
                customVariable6, customVariable7, customVariable8, customVariable9, customVariable10);
        send(event);
    }

    /**
     * One of a page's custom events (CUSTOM_EVENT1 to CUSTOM_EVENT10).
     */
    public void trackCustom(TrackEventType eventType, String productId, String folioManifestId, String purchasePrice, String screenId, String stackId, String stackTitle,
            String customVariable1, String customVariable2, String customVariable3, String customVariable4, String customVariable5,
            String customVariable6, String customVariable7, String customVariable8, String customVariable9, String customVariable10)
    {
        TrackEvent event = createEvent(eventType);
        event.values.put("productId", productId);
        event.values.put("folioManifestId", folioManifestId);
        event.values.put("purchasePrice", purchasePrice);
        putPageValues(event, screenId, stackId, stackTitle, customVariable1, customVariable2, customVariable3, customVariable4, customVariable5,
                customVariable6, customVariable7, customVariable8, customVariable9, customVariable10);
        send(event);
    }

    public void trackFolioOverlayView(String overlayName, OverlayType overlayType, int stackIndex, int screenIndex)
    {
        // The indexes are ints here and become decimal strings in send, e.g. 3 becomes "3".
        TrackEvent event = createOverlayEvent(TrackEventType.FOLIO_OVERLAY_VIEW, overlayName, overlayType);
        event.values.put("stackIndex", stackIndex);
        event.values.put("screenIndex", screenIndex);
        send(event);
    }

    /**
     * The inner overlay is set when the start was triggered by an overlay inside this one.
     */
    public void trackFolioOverlayStarted(String overlayName, OverlayType overlayType, int stackIndex, int screenIndex, EngagementType engagementType,
            String innerOverlayName, OverlayType innerOverlayType)
    {
        TrackEvent event = createOverlayEvent(TrackEventType.FOLIO_OVERLAY_START, overlayName, overlayType);
        event.engagementType = engagementType;
        event.values.put("stackIndex", stackIndex);
        event.values.put("screenIndex", screenIndex);
        // Both inner values are null when no inner overlay triggered the start, and send then
        // leaves them out.
        event.values.put("innerOverlayName", innerOverlayName);
        event.values.put("innerOverlayType", innerOverlayType);
        // The start is sent before the monitor records it. send builds its own maps and does not
        // change the event, so the monitor receives it as it was sent.
        send(event);
        getMonitor(overlayType).monitorOverlayStarted(event);
    }

    public void trackFolioOverlayStopped(String overlayName, OverlayType overlayType)
    {
        // Nothing is sent from here. The stop goes only to the monitor picked by the same rule as
        // for the start, so the start and stop of one overlay type meet in the same monitor.
        getMonitor(overlayType).monitorOverlayStopped(createOverlayEvent(TrackEventType.FOLIO_OVERLAY_STOP, overlayName, overlayType));
    }

    public void trackFolioVideoOverlayStarted(String overlayName, int stackIndex, int screenIndex, int secondsWatched, int remainingSeconds)
    {
        TrackEvent event = createVideoEvent(TrackEventType.FOLIO_VIDEO_START, overlayName, stackIndex, screenIndex, secondsWatched);
        // Only the start carries the remaining seconds; pause, resume and stop carry the seconds
        // watched only.
        event.values.put("remainingSeconds", remainingSeconds);
        // The event sent is the one the monitor returns, not necessarily the one built here.
        send(_videoOverlayMonitor.updateEventFromStart(event));
    }

    public void trackFolioVideoOverlayPaused(String overlayName, int stackIndex, int screenIndex, int secondsWatched)
    {
        send(_videoOverlayMonitor.updateEventFromStart(createVideoEvent(TrackEventType.FOLIO_VIDEO_PAUSE, overlayName, stackIndex, screenIndex, secondsWatched)));
    }

    public void trackFolioVideoOverlayResumed(String overlayName, int stackIndex, int screenIndex, int secondsWatched)
    {
        send(_videoOverlayMonitor.updateEventFromStart(createVideoEvent(TrackEventType.FOLIO_VIDEO_RESUME, overlayName, stackIndex, screenIndex, secondsWatched)));
    }

    public void trackFolioVideoOverlayStopped(String overlayName, int stackIndex, int screenIndex, int secondsWatched)
    {
        send(_videoOverlayMonitor.updateEventFromStart(createVideoEvent(TrackEventType.FOLIO_VIDEO_STOP, overlayName, stackIndex, screenIndex, secondsWatched)));
    }

    /**
     * @param overlayId the web overlay the link was in, or null for links outside a folio
     */
    public void trackURLClicks(String url, UrlDestination destination, String overlayId, OverlayType overlayType)
    {
        // For a link outside a folio the overlay id is null, so send leaves out overlayName.
        TrackEvent event = createOverlayEvent(TrackEventType.URL_CLICK, overlayId, overlayType);
        event.values.put("url", url);
        event.values.put("destination", destination);
        send(event);
    }

    /**
     * Video overlays have their own monitor, which also hands the start's engagement type to the
     * video events.
     */
    private OverlayStopMonitor getMonitor(OverlayType overlayType)
    {
        if (overlayType == OverlayType.VIDEO)
        {
            return _videoOverlayMonitor;
        }
        // Any other type, null included, goes to the general monitor, since both checks compare
        // with == and a null type matches neither.
        return overlayType == OverlayType.AUDIO ? _audioOverlayMonitor : _overlayStopMonitor;
    }

    private TrackEvent createEvent(TrackEventType eventType)
    {
        TrackEvent event = new TrackEvent();
        event.eventTypes.add(eventType);
        // The network info is read first, but it is used only when the device is online; offline,
        // the type is UNKNOWN whatever the info says.
        NetworkInfo networkInfo = _networkUtils.getNetworkInfo();
        event.networkType = _networkUtils.isOnline() ? NetworkType.getNetworkType(networkInfo) : NetworkType.UNKNOWN;
        // The orientation is the one at build time, not at send time, which matters for events
        // that a monitor dispatches later.
        event.orientation = _deviceUtils.getCurrentOrientation();
        return event;
    }

    private TrackEvent createOverlayEvent(TrackEventType eventType, String overlayName, OverlayType overlayType)
    {
        TrackEvent event = createEvent(eventType);
        event.overlayName = overlayName;
        event.overlayType = overlayType;
        return event;
    }

    private TrackEvent createVideoEvent(TrackEventType eventType, String overlayName, int stackIndex, int screenIndex, int secondsWatched)
    {
        // The overlay type is fixed to VIDEO, so callers of the video methods pass no type.
        TrackEvent event = createOverlayEvent(eventType, overlayName, OverlayType.VIDEO);
        event.values.put("stackIndex", stackIndex);
        event.values.put("screenIndex", screenIndex);
        event.values.put("secondsWatched", secondsWatched);
        return event;
    }

    private TrackEvent createDownloadEvent(TrackEventType eventType, String folioId, String issueId, PurchaseType purchaseType, String subscriberId, String subscriberType)
    {
        TrackEvent event = createEvent(eventType);
        event.values.put("folioId", folioId);
        event.values.put("issueId", issueId);
        event.values.put("purchaseType", purchaseType.getViewerPurchaseTypeNotation());
        event.values.put("subscriberId", subscriberId);
        event.values.put("subscriberType", subscriberType);
        return event;
    }

    /**
     * The purchase type is the one the download stored when it started.
     */
    private TrackEvent createFolioEvent(TrackEventType eventType, Folio folio)
    {
        TrackEvent event = createEvent(eventType);
        event.values.put("folioId", folio.getId());
        event.values.put("issueId", folio.getIssueId());
        event.values.put("productId", folio.getProductId());
        // The stored value is decoded at send time: "receipt" gives SINGLE and is sent as
        // "single", while a null value matches no constant in fromString and is sent as "unknown".
        event.values.put("purchaseType", PurchaseType.getPurchaseType(folio.getDownloadEntitlementType()).getViewerPurchaseTypeNotation());
        return event;
    }

    private void putPageValues(TrackEvent event, String screenId, String stackId, String stackTitle, String... customVariables)
    {
        event.values.put("screenId", screenId);
        event.values.put("stackId", stackId);
        event.values.put("stackTitle", stackTitle);
        // The index starts at 0 and the key adds 1, so the third custom variable is sent as
        // "customVariable3".
        for (int i = 0; i < customVariables.length; i++)
        {
            event.values.put("customVariable" + (i + 1), customVariables[i]);
        }
    }

    /**
     * Hands the event to the backend once per event type, leaving out values that are not set.
     * Nothing is sent unless the user opted in.
     */
    private void send(TrackEvent event)
    {
        // Every path ends here, including events the monitors dispatch, so one check covers all of
        // them.
        if (!getTrackerEnabled())
        {
            return;
        }

        // The insertion order is kept: the five fixed fields come first, then the event's own
        // values in the order they were put.
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("overlayName", event.overlayName);
        properties.put("overlayType", event.overlayType);
        properties.put("engagementType", event.engagementType);
        properties.put("networkType", event.networkType);
        properties.put("orientation", event.orientation);
        properties.putAll(event.values);

        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> property : properties.entrySet())
        {
            if (property.getValue() != null)
            {
                // toString decides the text sent: enums give their constant names and ints give
                // decimal digits.
                values.put(property.getKey(), property.getValue().toString());
            }
        }

        // The same map goes with each type, under the type's constant name, e.g.
        // "FOLIO_DOWNLOAD_START"; an event with no types sends nothing.
        for (TrackEventType eventType : event.eventTypes)
        {
            _backend.send(eventType.name(), values);
        }
    }
}
