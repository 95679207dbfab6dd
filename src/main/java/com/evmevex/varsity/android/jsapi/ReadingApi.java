/*
 * Publishes the folio view model's current folio to JavaScript under
 * "readingService.currentFolio". First activation creates the change handler, hooks the current
 * folio's signals and subscribes to current-folio changes; on a change it moves the folio signals
 * to the new folio and pushes its whole JSON. Per-folio updates go to the same path.
 */
package com.evmevex.varsity.android.jsapi;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.folioview.model.FolioViewModel;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.signal.ChangeSignalMessage;
import com.evmevex.varsity.android.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance keeps a single change subscription for all mediators it is activated with.
 */
@Singleton
public class ReadingApi extends FolioApiService {
    private FolioViewModel _folioViewModel = null;
    private Signal.Handler<ChangeSignalMessage<Folio>> _currentFolioChangedHandler = null;

    @Override
    public String getName() {
        return "readingService";
    }

    @Inject
    public ReadingApi(FolioViewModel folioViewModel) {
        _folioViewModel = folioViewModel;
    }

    @Override
    protected JSONObject getInitJson()
    {
        JSONObject json = null;

        try {
            // Payload shape: {"path":"readingService","update":{"currentFolio":folioJson}}; on a
            // JSONException null is returned and the mediator leaves it out of initialization.
            json = getFolioUpdateJson(getCurrentFolio());
        } catch (JSONException ex) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
        }

        return json;
    }

    @Override
    public JSONObject onActivate() {
        // init creates _currentFolioChangedHandler, so it must run before the handler is added.
        init();

        addFolioSignals(getCurrentFolio());
        _folioViewModel.getCurrentFolioChangedSignal().add(_currentFolioChangedHandler);

        return super.onActivate();
    }

    @Override
    protected void sendFolioUpdate(JSONObject folioJsonUpdate, Folio folio) throws JSONException {
        JSONObject updateJson = new JSONObject();
        updateJson.put("update", folioJsonUpdate);

        // sendUpdate prefixes the service name, giving the path "readingService.currentFolio".
        sendUpdate(updateJson, "currentFolio");
    }

    @Override
    protected void init()
    {
        super.init();

        _currentFolioChangedHandler = new Signal.Handler<ChangeSignalMessage<Folio>>()
        {
            @Override
            public void onDispatch(ChangeSignalMessage<Folio> value)
            {
                onCurrentFolioChanged(value.getOldValue(), value.getNewValue());
            }
        };
    }

    private Folio getCurrentFolio()
    {
        return _folioViewModel.getCurrentFolio();
    }

    private void onCurrentFolioChanged(Folio oldCurrentFolio, Folio newCurrentFolio)
    {
        // When the new folio is null nothing is sent, so the JS side keeps the previous folio's
        // data.
        removeFolioSignals(oldCurrentFolio);

        if(newCurrentFolio != null) {
            addFolioSignals(newCurrentFolio);

            try {
                JSONObject json = getFolioUpdateJson(newCurrentFolio);

                // With no sub-path the target is "readingService"; sendJsonUpdate overwrites the
                // payload's "path" key with that same value.
                sendUpdate(json);
            }
            catch (JSONException ex) {
                DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
            }
        }
    }

    private JSONObject getFolioUpdateJson(Folio folio) throws JSONException
    {
        JSONObject json = new JSONObject();

        json.put("path", getName());

        JSONObject updateJson = new JSONObject();
        updateJson.put("currentFolio", getFolioJson(folio));

        json.put("update", updateJson);

        return json;
    }

}
