package com.evmevex.varsity.android.jsapi;

import com.google.common.base.Strings;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * One service instance can serve several mediators, and each mediator that activates it is
 * remembered.
 */
public abstract class JsApiService {
    /**
     * A set, so a mediator that activates twice is stored once. Copy-on-write lets sendUpdate
     * iterate while activate adds a mediator.
     */
    protected Set<JsApiMediator> _mediators = new CopyOnWriteArraySet<JsApiMediator>();
    protected boolean _active = false;

    /**
     * Activation step, called first time service becomes active
     * @return JSON event to push to the bridge
     */
    public JSONObject onActivate() {
        return getInitJson();
    }

    /**
     * Holds a mediator instance and returns the json operation
     * to initialize the service
     * @param mediator JS mediator interfacing with this service
     * @return Json Init operation
     */
    public JSONObject activate(JsApiMediator mediator) {
        JSONObject json = null;

        _mediators.add(mediator);

        // onActivate runs only for the first mediator, so one-time setup such as signal
        // registration happens once. Later mediators get getInitJson alone.
        if(!_active)
        {
            _active = true;
            json = onActivate();
        }
        else
        {
            json = getInitJson();
        }

        return json;
    }

    /**
     * Dispatches an action to add or call
     * @param action
     */
    public void processAction(JsApiAction action) {
        // Only "add" and "call" are dispatched; any other action is logged and ignored.
        if (action.action.equals("add")){
            add(action);
        } else if (action.action.equals("call")) {
            call(action);
        } else {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, "Unknown JS action: %s", action.action);
        }
    }

    /**
     * Returns the Javascript initialization object present at
     * the received path.
     * @return JSON init object
     */
    protected abstract JSONObject getInitJson();

    /**
     * The name of the native service as exposed to javascript
     * @return The name of the native service as exposed to javascript
     */
    public abstract String getName();

    /**
     * Implemented service call action
     * @param action
     */
    protected void call(JsApiAction action) {
    }

    /**
     * Implemented service add action
     * @param action
     */
    protected void add(JsApiAction action) {
    }

    protected void sendUpdate(JSONObject json) {
        sendUpdate(json, null);
    }

    protected void sendUpdate(JSONObject json, String path) {
        // Updates sent before the first activation are dropped.
        if (_active) {
            String objectPath = getName();
            // A null or empty path sends to the service name itself. Otherwise "libraryService"
            // plus "folioMap" gives "libraryService.folioMap".
            if (!Strings.isNullOrEmpty(path)) {
                objectPath += "." + path;
            }

            // The same JSON object goes to every mediator, and each one writes the same "path"
            // into it.
            for (JsApiMediator mediator : _mediators) {
                mediator.sendJsonUpdate(json, objectPath);
            }
        }
    }
}
