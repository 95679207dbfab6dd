package com.evmevex.varsity.android.jsapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One action of an actions event sent by a page, for example
 * {"destination":"configurationService","action":"call","data":{"method":"canOpenURL",…}}.
 * All three keys are required; a missing one throws JSONException.
 */
public class JsApiAction
{
    /** "add" or "call". */
    public final String action;
    /** The arguments of the action; for a call, "method" and that method's own keys. */
    public final JSONObject data;

    private final String _destination;

    public JsApiAction(JSONObject json) throws JSONException
    {
        // A missing key, or a "data" that isn't an object, throws here, so no half-filled action
        // is ever built.
        _destination = json.getString("destination");
        action = json.getString("action");
        data = json.getJSONObject("data");
    }

    /**
     * @return the name of the service the action is for, as its getName() gives it
     */
    public String getDestination()
    {
        return _destination;
    }
}
