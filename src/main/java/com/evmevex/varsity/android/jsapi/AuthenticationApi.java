/*
 * Exposes the user's sign-in state to the JavaScript bridge under "authenticationService" and lets
 * the page ask for the sign-in screen. The init payload and every later update come from
 * getUpdateJson, so both carry the same authenticated flag, token and user name. Updates are
 * pushed by a handler that onActivate registers on the provider's authentication-changed signal,
 * and call never replies directly.
 */
package com.evmevex.varsity.android.jsapi;

import android.app.Activity;

import com.evmevex.varsity.android.LibraryActivity;
import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.auth.AuthenticationProvider;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.entitlement.EntitlementService;
import com.evmevex.varsity.android.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AuthenticationApi extends JsApiService {
    private AuthenticationProvider _authenticationProvider;
    /**
     * Null until onActivate runs; each onActivate call creates and registers a new handler.
     */
    private Signal.Handler<Boolean> _authenticationChangedHandler = null;
    
    @Inject
    AuthenticationApi(AuthenticationProvider authenticationProvider) {
        super();
        _authenticationProvider = authenticationProvider;
    }
    
    @Override
    public String getName() {
        return "authenticationService";
    }

    
    @Override
    public JSONObject onActivate() {
        // Sign on the signal that notifies us when the user changes authentication
        // Hook up a signal handler that will catch user authentication events and notify HTML
        _authenticationChangedHandler = new Signal.Handler<Boolean>() {
                public void onDispatch(Boolean authenticated) {
                    try {
                        // Passing a null path makes org.json drop the path key, so pushed updates
                        // carry only the update object.
                        sendUpdate(getUpdateJson(null, authenticated));
                    } catch (JSONException e) {
                        DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                    }
                }
        };
        _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);

        // The handler is registered before the base activation runs.
        return super.onActivate();
    }
    
    
    @Override
    protected JSONObject getInitJson() {
        JSONObject initJson = null;
        
        try {
            // Generate the initJson from the auth provider's current state
            initJson = getUpdateJson(getName(), _authenticationProvider.isAuthenticated());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
        
        return initJson;
    }
    
    
    @Override
    protected void call(JsApiAction action) {
        try {
            String methodName = action.data.getString("method");
            // Nothing is sent back to the JS here; auth updates go out through the
            // handler registered on _authenticationProvider.
            
            if(methodName.equals("displaySignIn")) {
                // First, make sure we don't force authentication on someone that is already authenticated
            	if(!_authenticationProvider.isAuthenticated()) {
                    Activity currentActivity = MainApplication.getCurrentActivity();
                    if (currentActivity instanceof LibraryActivity) {
                        // showAuthentication touches the UI, so it is posted to the activity's UI
                        // thread whatever thread call runs on.
                        currentActivity.runOnUiThread(new Runnable(){
                                public void run() {
                                    ((LibraryActivity) currentActivity).showAuthentication();
                                }
                        });
                    }
            	}
            }
        }
        catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }
    
    private JSONObject getUpdateJson(String path, boolean isUserAuthenticated) throws JSONException{
        String token = null;
        String userName = null;
        // Token and user name are read only when the provider is also an EntitlementService;
        // otherwise, and when either value is null, they are sent as empty strings.
        if(_authenticationProvider instanceof EntitlementService){
            EntitlementService entitlement =(EntitlementService)_authenticationProvider;
            token = entitlement.getToken();
            userName = entitlement.getUserName();
        }
        
        JSONObject result = new JSONObject();
        JSONObject update = new JSONObject();
        
        result.put("path", path);
        update.put("isUserAuthenticated", isUserAuthenticated);
        update.put("token", token == null ? "" : token);
        update.put("userName", userName == null ? "" : userName);
        result.put("update", update);
        
        return result;
    }

}
