package com.evmevex.varsity.android.jsapi;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.utils.Version;
import com.evmevex.varsity.android.utils.concurrent.ThreadUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This class provides a channel of communication between native code and our JS APIs.
 * The base class implements base capabilities for processing
 * and serializing JSON communication with the JS APIs as well as initializing various
 * services. All descendants of JsApiMediator should override:
 * <br><br>
 * {@link #getJsApiActionsEventType()}<br>
 * {@link #getJsApiReadyEventType()}<br>
 * <br><br>
 * To register services, the service field must be marked with the @Inject annotation. Then from
 * there the service must be added to the collection of services. An example:<br><br>
 * <pre>
 *     public class MyApiMediator extends JsApiMediator
 *     {
 *         // Your services
 *         {@literal @}Inject
 *         MyApi _myApi;
 *
 *         protected String getJsApiActionsEventType() { return "MyAPIActions"; }
 *         protected String getJsApiReadyEventType() { return "MyAPIReady"; }
 *
 *         public MyApiMediator(WebView webView){ // Pass WebView to base
 *              super(webView);
 *
 *              // Add services to the services collection
 *              _services.put(_myApi.getName(), _myApi);
 *          }
 *     }
 * </pre>
 * By registering services like above they will follow the starting conditions set by the services
 * themselves.
 *
 */
public class JsApiMediator {
    /**
     * 1024*1024 = 1,048,576 characters, compared against the length of the serialized message in
     * sendToBridge.
     */
    public static int MESSAGE_CHUNK_SIZE = 1024*1024;

    /**
     * Keyed by each service's getName(). LinkedHashMap keeps insertion order, so services are
     * activated in the order subclasses put them. A second service with the same name replaces the
     * first.
     */
    protected Map<String, JsApiService> _services = new LinkedHashMap<String, JsApiService>();

    /**
     * Stays null until a BridgeInitialized event with a valid property path arrives. It is written
     * unquoted into the script built by sendToBridge.
     */
    private String _bridgeLocation = null;
    private Version _apiVersion = null;
    private String _apiId = null;
    /**
     * Computed on first use from _apiVersion and then kept, even if a later ready event reports a
     * different version.
     */
    private Boolean _canSendPartialInput = null;
    private WebView _webView = null;

    @Inject
    ThreadUtils _threadUtils;

    public JsApiMediator(WebView webView) {
        _webView = webView;

        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * This is the JS hooking point required by the JS bridge.  The string that is passed in is a
     * JSON string that will be parsed and processed accordingly.
     *
     * @param jsonData JSON data represented as a string
     */
    @JavascriptInterface
    public void out(String jsonData) {
        // Called from JavaScript on a WebView thread, not the UI thread. Only a single object or
        // an array of objects is handled; any other top-level JSON value is ignored.
        try {
            JSONTokener tokener = new JSONTokener(jsonData);

            Object jsonObj = tokener.nextValue();

            if (jsonObj instanceof JSONArray) { // If our JSON data is an array of events...
               JSONArray jsonArray = (JSONArray)jsonObj;

               for(int i = 0, l = jsonArray.length(); i < l; i++)  {
                   // A bad item throws out of the loop, so the items before it are processed and
                   // the items after it are skipped.
                   JSONObject jsonObjItem = jsonArray.getJSONObject(i);
                   processJson(jsonObjItem);
               }
            }
            else if (jsonObj instanceof JSONObject) { // If our JSON data is an object...
                JSONObject jsonObject = (JSONObject)jsonObj;
                processJson(jsonObject);
            }
        }
        catch(JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, "Can't parse JSON data from bridge: %s", jsonData);
        }
    }

    /**
     * Sends a json update to the bridge
     * @param json update data
     * @param path JS destination path
     */
    public void sendJsonUpdate(JSONObject json, String path) {
        try {
            // This modifies the caller's object; an existing "path" key is overwritten.
            json.put("path", path);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(json);

            // The bridge input always takes an array, so a single update is wrapped in a
            // one-element array.
            sendToBridge(jsonArray, "_update");
        }
        catch(JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    /**
     * @return JS API event type when API is ready for initialization
     */
    protected String getJsApiReadyEventType()
    {
        return "";
    }

    /**
     * @return Action event type of the JS API
     */
    protected String getJsApiActionsEventType()
    {
        return "";
    }

    /**
     * Initializes the services
     */
    private void initializeServices() {
        // Services whose activate returns null are left out. The array is sent even when it is
        // empty.
        JSONArray jsonArray = new JSONArray();
        for(JsApiService service : _services.values()) {
            JSONObject json = service.activate(this);

            if (json != null)
                jsonArray.put(json);
        }

        sendToBridge(jsonArray, "_initialize");
    }

    /**
     * Processes the JSON action when received from the JS APIs
     *
     * @param json JSON data
     * @throws JSONException
     */
    private void processJson(JSONObject json) throws JSONException {
        // A missing "event" or "type" throws JSONException, which out() catches and logs.
        JSONObject event = json.getJSONObject("event");
        String type = event.getString("type");

        if (type.equals("BridgeInitialized")) {
             String bridgeLocation = event.getString("bridgeLocation");
             // Only dotted JavaScript identifier paths are accepted, because the value is spliced
             // into a javascript: URL. "window.bridge" passes; "a..b", "1x" and "a-b" do not.
             if (isPropertyPath(bridgeLocation)) {
                 _bridgeLocation = bridgeLocation;
             } else {
                 DpsLog.e(DpsLogCategory.JS_BRIDGE, "Invalid bridge location: %s", bridgeLocation);
             }
        } else if (type.equals(getJsApiReadyEventType())) {
            // The version must be set before initializeServices, because sending reads it through
            // canSendPartialInput. Every ready event activates all services again.
            _apiVersion = Version.fromString(event.getString("version"));
            _apiId = event.getString("id");

            DpsLog.v(DpsLogCategory.JS_BRIDGE, "%s: version: %s id: %s", getJsApiReadyEventType(), _apiVersion, this._apiId);

            initializeServices();
        } else if (type.equals(getJsApiActionsEventType())) {
            JSONArray actionsData = event.getJSONArray("actions");

            for(int i = 0, l = actionsData.length(); i < l; i++) {
                JsApiAction action = new JsApiAction(actionsData.getJSONObject(i));

                // Actions for an unregistered destination are dropped without a log.
                if(_services.containsKey(action.getDestination())) {
                    _services.get(action.getDestination()).processAction(action);
                }
            }
        }
    }

    private static boolean isPropertyPath(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        // The -1 limit keeps trailing empty parts, so "a." yields an empty part and is rejected.
        for (String part : value.split("\\.", -1)) {
            if (part.isEmpty() || Character.isDigit(part.charAt(0))) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                if (!Character.isLetterOrDigit(c) && c != '_' && c != '$') {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean canSendPartialInput()
    {
        if(_canSendPartialInput == null) {
            // True only when the version is strictly newer than 1.0.
            _canSendPartialInput = _apiVersion.compareTo(new Version(1, 0)) > 0;
        }

        return _canSendPartialInput;
    }

    /**
     * Sends a json message to JS APIs
     *
     * @param jsonData JSON array data
     * @param localDest JS bridge method receiving the data
     */
    private void sendToBridge(JSONArray jsonData, String localDest) {
        String messageString = jsonData.toString();

        if(canSendPartialInput() && messageString.length() > MESSAGE_CHUNK_SIZE) {
            // Partial input isn't sent; the whole message always goes to the bridge
        }

        // loadUrl must run on the UI thread, while out() and service signals may arrive on other
        // threads.
        _threadUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                // The JSON array is inserted as a JavaScript literal and localDest is inserted in
                // single quotes, for example javascript:window.bridge.input([...],'_update').
                _webView.loadUrl(String.format(Locale.US, "javascript:%s.input(%s,'%s')", _bridgeLocation, messageString, localDest));
            }
        });
    }

    /**
     * Null until the ready event has been handled.
     */
    public String getId() {
        return _apiId;
    }
}
