/*
 * Exposes analytics settings to JavaScript as the service named settingsService. getInitJson
 * describes whether tracking is enabled, and call opens the native settings screen when the page
 * asks for it. A shared-preference listener, registered in onActivate, pushes the new enabled
 * value whenever the tracking preference changes. Both the init payload and each change update
 * carry the service name under path.
 */
package com.evmevex.varsity.android.jsapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.analytics.TrackerService;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.library.settings.SettingsActivity;
import com.evmevex.varsity.android.utils.PreferencesService;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsApi extends JsApiService implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private PreferencesService _preferenceService;
	private TrackerService _trackerService;
	
	@Inject
	public SettingsApi(PreferencesService preferenceService, TrackerService trackerService) 
	{
		super();
		
		_preferenceService = preferenceService;
		_trackerService = trackerService;
	}
	
	@Override
	public String getName() 
	{
		return "settingsService";
	}
	
	@Override
	protected JSONObject getInitJson() 
	{
		// If any put fails, the method returns null rather than a partly built object.
		JSONObject initJson = null;
		try
		{
			initJson = new JSONObject();
			
			JSONObject updateJson = new JSONObject();
			
			initJson.put("path", getName());

			
			JSONObject analyticsJson = new JSONObject();			
			// With tracking on, the result is {path: settingsService, update: {analytics: {update:
			// {isEnabled: true, isSupported: true}}}}.
			analyticsJson.put("isEnabled", 		_trackerService.getTrackerEnabled());
			analyticsJson.put("isSupported",		true);

			JSONObject analyticsSettingsJson = new JSONObject();			
			analyticsSettingsJson.put("update",		analyticsJson);
			
			updateJson.put("analytics", 		analyticsSettingsJson);		

			initJson.put("update", updateJson);
		}
		catch (JSONException e) 
		{
			DpsLog.e(DpsLogCategory.JS_BRIDGE , e);
			initJson = null;
		}
		return initJson;
	}
	
	@Override
	protected void call(JsApiAction action) 
	{				
		String callMethod = null;
		
		try 
		{
			// A missing method key throws JSONException and ends in the warning below, while any
			// method name other than displaySettingsDialog is only logged.
			callMethod = action.data.getString("method");

			if (callMethod.equals("displaySettingsDialog")) {				
				Activity activity = MainApplication.getCurrentActivity();			
				Intent myIntent = new Intent(activity, SettingsActivity.class);
				// REORDER_TO_FRONT brings an existing SettingsActivity in the task to the front
				// instead of stacking a second one.
				myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);		
				activity.startActivityForResult(myIntent, 0);
			}
			else {
        		DpsLog.w(DpsLogCategory.JS_BRIDGE , "Warning: the method received from javascript is not supported by native viewer");				
			}			
		} 
		catch (JSONException e) 
		{
    		DpsLog.w(DpsLogCategory.JS_BRIDGE , e, "Method not found on call action");
		}
	}
	
	@Override
	public JSONObject onActivate() 
	{
		// Listening starts only when the page activates the service, so preference changes made
		// before that send no update.
		_preferenceService.registerOnChangedListener(this);
		return super.onActivate();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		// The check uses contains rather than equals, so any key that includes the tracker
		// preference name as a substring also triggers an update.
		if (key.contains(MainApplication.getAppContext().getString(R.string.pref_trackerEnabled)))
		{
			JSONObject updateJson = new JSONObject();
			JSONObject trackerSettingsJson = new JSONObject();

			try
			{
				updateJson.put("path", getName());
				trackerSettingsJson.put("isEnabled", _trackerService.getTrackerEnabled());
				
				updateJson.put("update", trackerSettingsJson);
				
				// Unlike the init payload, this update carries only isEnabled, and the analytics
				// section name is passed to sendUpdate separately.
				sendUpdate(updateJson, "analytics");	
			}
			catch (JSONException e) 
			{
				DpsLog.e(DpsLogCategory.JS_BRIDGE , e);
			}
        }
	}
}
