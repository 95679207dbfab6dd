/*
 * Answers JavaScript bridge requests about the host app under "configurationService". Init sends
 * the application id, marketing version and viewer version. call supports only canOpenURL, which
 * checks whether the external intent handler can open a URL and replies with the result tagged
 * with the caller's callbackId.
 */
package com.evmevex.varsity.android.jsapi;

import android.net.Uri;

import com.google.common.base.Strings;
import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.utils.DeviceUtils;
import com.evmevex.varsity.android.utils.ExternalIntentHandler;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationApi extends JsApiService {
    private DeviceUtils _deviceUtils;
    private ExternalIntentHandler _externalIntentHandler;
    
    @Inject
    public ConfigurationApi(DeviceUtils deviceUtils, ExternalIntentHandler externalIntentHandler) {
        _deviceUtils = deviceUtils;
        _externalIntentHandler = externalIntentHandler;
    }
    
    @Override
    public String getName() {
        return "configurationService";
    }
    
    @Override
    protected JSONObject getInitJson() {
        // Returned as null if building the JSON throws.
        JSONObject initJson = null;
        
        try {
            // Generate the initJson to send application id and versions to the client
            initJson = new JSONObject();
            JSONObject updateJson = new JSONObject();
            
            initJson.put("path", getName());
            updateJson.put("applicationID", _deviceUtils.getApplicationId());
            updateJson.put("applicationVersion", _deviceUtils.getMarketingVersion());
            // The viewer version comes from a static on MainApplication rather than from
            // DeviceUtils.
            updateJson.put("adobeApplicationVersion", MainApplication.VIEWER_VERSION.toString());
            initJson.put("update", updateJson);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
        
        return initJson;
    }
    
    
    @Override
    protected void call(JsApiAction action) {
        try {
            String methodName = action.data.getString("method");
            
            if(methodName.equals("canOpenURL")) {
                // getString throws when url or callbackId is absent, which lands in the catch
                // below; present but empty values instead return silently with no reply.
                String urlToCheck = action.data.getString("url");
                String callbackId = action.data.getString("callbackId");
                if (Strings.isNullOrEmpty(urlToCheck) || Strings.isNullOrEmpty(callbackId)) {
                    // Insufficient data to run the check
                    return;
                }
                JSONObject responseJson = new JSONObject();
                JSONObject updateJson = new JSONObject();
                // The update object is attached before it is filled, and the reply still holds the
                // filled values because the same object is referenced.
                responseJson.put("update", updateJson);
                updateJson.put("callbackId", callbackId);
                // The reply has no path, only {"callbackId": ..., "urlCanBeOpened": true or
                // false}, with the callbackId echoed back unchanged.
                updateJson.put("urlCanBeOpened", canUrlBeOpened(urlToCheck));
                sendUpdate(responseJson);
            } else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        }
        catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }
    
    /**
     * Returns false on any exception from parsing or from the handler, so a malformed URL answers
     * "cannot open" rather than failing the call.
     */
    private boolean canUrlBeOpened(String url) {
        boolean canUrlBeOpened = false;
        
        try {
            Uri uri = Uri.parse(url);
            canUrlBeOpened = _externalIntentHandler.canHandleUri(uri);
        } catch (Exception e) {
            // Exceptions will occur with bad uris (not supported etc.)
            // Ignore these exceptions and just tell the client the uri cannot be processed, which is accurate
        }
        
        return canUrlBeOpened;

    }
}
