/*
 * Relays analytics events from the JavaScript bridge to TrackerService, under the path
 * "analyticsService", and sends only that path at init. call reads the method name and the event's
 * variables, then maps purchase start, purchase complete and ten numbered custom events onto
 * tracker calls. Each tracker field is pulled from the variables object, and missing fields become
 * empty strings. A missing method, event or variables object aborts the call with a logged
 * warning.
 */
package com.evmevex.varsity.android.jsapi;

import com.evmevex.varsity.android.analytics.PurchaseType;
import com.evmevex.varsity.android.analytics.TrackEventType;
import com.evmevex.varsity.android.analytics.TrackerService;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AnalyticsApi extends JsApiService {
	/**
	 * The constructor sets this tracker once, and every call uses it.
	 */
	TrackerService _trackerService;
    
    @Inject
    AnalyticsApi(TrackerService trackerService) {
        _trackerService = trackerService;
    }
    
    @Override
    public String getName() {
        return "analyticsService";
    }

    @Override
    protected JSONObject getInitJson() {
    	// Stays null, and is returned as null, if building the JSON throws.
    	JSONObject initJson = null;

        try {
            // Generate the initJson to send init data to the client
            initJson = new JSONObject();
            initJson.put("path", getName());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }

        return initJson;
    }

	@Override
	protected void call(JsApiAction action) {
        try {
            // method, event and event.variables are required even for unsupported methods, so a
            // message lacking variables ends in the catch below and logs "Method not found" rather
            // than the unsupported-method warning.
            String methodName = action.data.getString("method");
            JSONObject event = action.data.getJSONObject("event");
			// optString returns an empty string for any absent key, so a sparse variables object
			// still produces a full tracker call; for example {"productId":"p1"} sends "p1" and
			// blanks everywhere else.
			JSONObject eventArgs = event.getJSONObject("variables");

            // Track events.
            if (methodName.equals("trackPurchaseStart")) {
                // Purchase start sends a blank where purchase complete sends purchasePrice; the
                // other literal blanks and nulls sit in the same positions in both calls.
                _trackerService.trackFolioPurchaseExtra(TrackEventType.FOLIO_PURCHASE_START,
                										PurchaseType.fromString(eventArgs.optString("entitlementCategory")),
                										eventArgs.optString("productId"),
                										"",
                										eventArgs.optString("folioManifestId"),
                										"",
                										null,
                										null,
                										eventArgs.optString("screenId"),
                										eventArgs.optString("stackId"),
                										eventArgs.optString("stackTitle"),
                										eventArgs.optString("customVariable1"),
                										eventArgs.optString("customVariable2"),
                										eventArgs.optString("customVariable3"),
                										eventArgs.optString("customVariable4"),
                										eventArgs.optString("customVariable5"),
                										eventArgs.optString("customVariable6"),
                										eventArgs.optString("customVariable7"),
                										eventArgs.optString("customVariable8"),
                										eventArgs.optString("customVariable9"),
                										eventArgs.optString("customVariable10"));
            } else if (methodName.equals("trackPurchaseComplete")) {
                _trackerService.trackFolioPurchaseExtra(TrackEventType.FOLIO_PURCHASE_COMPLETE,
                										PurchaseType.fromString(eventArgs.optString("entitlementCategory")),
                										eventArgs.optString("productId"),
                										"",
                										eventArgs.optString("folioManifestId"),
                										eventArgs.optString("purchasePrice"),
                										null,
                										null,
                										eventArgs.optString("screenId"),
                										eventArgs.optString("stackId"),
                										eventArgs.optString("stackTitle"),
                										eventArgs.optString("customVariable1"),
                										eventArgs.optString("customVariable2"),
                										eventArgs.optString("customVariable3"),
                										eventArgs.optString("customVariable4"),
                										eventArgs.optString("customVariable5"),
                										eventArgs.optString("customVariable6"),
                										eventArgs.optString("customVariable7"),
                										eventArgs.optString("customVariable8"),
                										eventArgs.optString("customVariable9"),
                										eventArgs.optString("customVariable10"));
            } else if (methodName.equals("trackCustomEvent")) {
            	// The custom event name is read from the event object itself, not from its
            	// variables.
            	String eventType = event.optString("analyticsEvent");
            	TrackEventType trackEventType = getCustomEventType(eventType);
            	// A name outside customEvent1 through customEvent10 tracks nothing and logs
            	// nothing.
            	if (trackEventType != null) {
            		_trackerService.trackCustom(trackEventType,
            									eventArgs.optString("productId"),
            									eventArgs.optString("folioManifestId"),
            									eventArgs.optString("purchasePrice"),
            									eventArgs.optString("screenId"),
            									eventArgs.optString("stackId"),
            									eventArgs.optString("stackTitle"),
            									eventArgs.optString("customVariable1"),
            									eventArgs.optString("customVariable2"),
            									eventArgs.optString("customVariable3"),
            									eventArgs.optString("customVariable4"),
            									eventArgs.optString("customVariable5"),
            									eventArgs.optString("customVariable6"),
            									eventArgs.optString("customVariable7"),
            									eventArgs.optString("customVariable8"),
            									eventArgs.optString("customVariable9"),
            									eventArgs.optString("customVariable10"));
            	}
            } else {
                // Reached for any method name other than the three handled; the call is dropped
                // after logging.
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        }
        catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }
	
	/**
	 * Maps an exact, case-sensitive name to its numbered custom event type, so "customEvent3"
	 * gives CUSTOM_EVENT3 while "CustomEvent3" or "customEvent11" gives null; null input also
	 * gives null.
	 */
	private TrackEventType getCustomEventType(String eventType) {
		TrackEventType type = null;
		
		if (eventType != null) {
			if (eventType.equals("customEvent1")) {
				type = TrackEventType.CUSTOM_EVENT1;
			} else if (eventType.equals("customEvent2")) {
				type = TrackEventType.CUSTOM_EVENT2;
			} else if (eventType.equals("customEvent3")) {
				type = TrackEventType.CUSTOM_EVENT3;
			} else if (eventType.equals("customEvent4")) {
				type = TrackEventType.CUSTOM_EVENT4;
			} else if (eventType.equals("customEvent5")) {
				type = TrackEventType.CUSTOM_EVENT5;
			} else if (eventType.equals("customEvent6")) {
				type = TrackEventType.CUSTOM_EVENT6;
			} else if (eventType.equals("customEvent7")) {
				type = TrackEventType.CUSTOM_EVENT7;
			} else if (eventType.equals("customEvent8")) {
				type = TrackEventType.CUSTOM_EVENT8;
			} else if (eventType.equals("customEvent9")) {
				type = TrackEventType.CUSTOM_EVENT9;
			} else if (eventType.equals("customEvent10")) {
				type = TrackEventType.CUSTOM_EVENT10;
			}
		}
		
		return type;
	}
}
