/*
 * Mirrors the library model's folio collection to the JavaScript side under the "libraryService"
 * name. The first activation builds the signal handlers in init, subscribes them to the folio
 * map's add and remove signals and to each existing folio, then returns the full folio list as the
 * init payload; later activations from other mediators only get that payload. Afterwards, added
 * folios are sent as an "add" list and removed ones as a "remove" list of ids, each to every
 * activated mediator through sendUpdate.
 */
package com.evmevex.varsity.android.jsapi;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.signal.collection.SignalingMap;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being a singleton, one instance and one set of signal subscriptions serve every mediator that
 * activates it.
 */
@Singleton
public class LibraryApi extends FolioApiService {
    private LibraryModel _libraryModel = null;
    private Signal.Handler<List<Folio>> _folioRemovedHandler = null;
    private Signal.Handler<List<Folio>> _folioAddedHandler = null;

    @Override
    public String getName() {
        return "libraryService";
    }

    @Inject
    LibraryApi(LibraryModel libraryModel) {
        _libraryModel = libraryModel;
    }

    @Override
    public JSONObject onActivate()
    {
        // init must come first: it creates the two handlers that are added to the signals just
        // below, which are null until then.
        init();

        SignalingMap<String, Folio> folios = _libraryModel.getFolios();

        if(folios != null) {
            folios.getAddSignal().add(_folioAddedHandler);
            folios.getRemoveSignal().add(_folioRemovedHandler);

            for(Folio folio : folios.values()) {
                addFolioSignals(folio);
            }
        }

        return super.onActivate();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected JSONObject getInitJson() {
        JSONObject json = null;

        try {
            json = new JSONObject();

            json.put("path", getName());

            JSONObject updateJson = new JSONObject();

            JSONArray jsonFolioArray = new JSONArray();

            SignalingMap<String, Folio> folios = _libraryModel.getFolios();
            // With no folio map the payload still carries an empty "folioMap" array. Result for
            // two folios: {"path":"libraryService","update":{"folioMap":[f1,f2]}}.
            Map<String, Folio> folioMap = folios != null ? folios.clone() : null;

            if (folioMap != null) {
                for(Folio folio : folioMap.values()) {
                    jsonFolioArray.put(getFolioJson(folio));
                }
            }

            updateJson.put("folioMap", jsonFolioArray);

            json.put("update", updateJson);
        } catch (JSONException ex) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
            // A null result is skipped by the mediator's initialize step, so this service then
            // contributes nothing at initialization.
            json = null;
        }

        return json;
    }

    @Override
    protected void init()
    {
        super.init();

        _folioAddedHandler = new Signal.Handler<List<Folio>>()
        {
            @Override
            public void onDispatch(List<Folio> value) {
                onFolioAdded(value);
            }
        };

        _folioRemovedHandler = new Signal.Handler<List<Folio>>()
        {
            @Override
            public void onDispatch(List<Folio> value) {
                onFolioRemoved(value);
            }
        };
    }

    @Override
    protected void sendFolioUpdate(JSONObject folioJsonUpdate, Folio folio) throws JSONException {
        JSONObject updateJson = new JSONObject();
        updateJson.put("update", folioJsonUpdate);

        // sendUpdate prefixes the service name, so a folio with id "abc" is updated at path
        // "libraryService.folioMap['abc']".
        sendUpdate(updateJson, "folioMap['" + folio.getId() + "']");
    }

    private void sendFolioMapUpdate(JSONObject mapUpdate) throws JSONException {
        sendUpdate(mapUpdate, "folioMap");
    }

    private void onFolioAdded(List<Folio> folios) {
        try {
            JSONObject json = new JSONObject();
            JSONArray folioArray = new JSONArray();

            for(Folio folio : folios)  {
                // New folios get their own signal hookups here, since the activation loop only
                // covered folios present at that time.
                addFolioSignals(folio);

                folioArray.put(getFolioJson(folio));
            }

            json.put("add", folioArray);

            sendFolioMapUpdate(json);
        }
        catch(JSONException ex) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
        }
    }

    private void onFolioRemoved(List<Folio> folios) {
        try {
            JSONObject json = new JSONObject();
            JSONArray folioArray = new JSONArray();

            for(Folio folio : folios) {
                removeFolioSignals(folio);

                // Removal sends only ids, e.g. {"remove":["abc"]} at "libraryService.folioMap".
                folioArray.put(folio.getId());
            }

            json.put("remove", folioArray);

            sendFolioMapUpdate(json);
        }
        catch(JSONException ex) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
        }
    }
}
