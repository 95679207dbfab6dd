package com.evmevex.varsity.android.jsapi;

import com.google.common.base.Strings;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.PropertyChange;
import com.evmevex.varsity.android.signal.Signal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the services that show folios to a page. A folio is sent as
 * {"id":…,"productId":…,"title":…,"description":…,"price":…,"downloadSize":…,"state":…}, with
 * null for a value the folio does not have. "state" is "viewable" once the folio can be read,
 * otherwise "downloadable" when it is free or entitled, otherwise "purchasable".
 */
public abstract class FolioApiService extends JsApiService
{
    /** The JSON key each folio property that the page sees is sent under. */
    private static final Map<String, String> FOLIO_KEYS = new HashMap<>();

    /**
     * Three properties send "state" because it is derived from all three; a change of any of them
     * resends it. Properties not listed here send nothing.
     */
    static
    {
        FOLIO_KEYS.put("id", "id");
        FOLIO_KEYS.put("productId", "productId");
        FOLIO_KEYS.put("issueTitle", "title");
        FOLIO_KEYS.put("description", "description");
        FOLIO_KEYS.put("price", "price");
        FOLIO_KEYS.put("downloadSize", "downloadSize");
        FOLIO_KEYS.put("isViewable", "state");
        FOLIO_KEYS.put("isFree", "state");
        FOLIO_KEYS.put("entitlementType", "state");
    }

    /** The change handler of each folio listened to. */
    private Map<Folio, Signal.Handler<List<PropertyChange<Folio>>>> _folioChangedHandlers;

    /**
     * Sends a folio's changed values to the page.
     *
     * @param folioJsonUpdate the changed keys of the folio's JSON with their new values
     */
    protected abstract void sendFolioUpdate(JSONObject folioJsonUpdate, Folio folio) throws JSONException;

    /**
     * Prepares the listening to folios; runs once, before the first folio is listened to.
     */
    protected void init()
    {
        // Concurrent, so putIfAbsent and remove need no further lock. Until this runs the map is
        // null and listening throws.
        _folioChangedHandlers = new ConcurrentHashMap<>();
    }

    /**
     * @return the folio's JSON, or null for no folio
     */
    protected JSONObject getFolioJson(Folio folio) throws JSONException
    {
        if (folio == null)
        {
            return null;
        }

        JSONObject json = new JSONObject();
        // wrap turns a null value into JSONObject.NULL. Otherwise put would drop the key, and the
        // page would get no "id" rather than null.
        json.put("id", JSONObject.wrap(folio.getId()));
        json.put("productId", JSONObject.wrap(folio.getProductId()));
        json.put("title", JSONObject.wrap(folio.getIssueTitle()));
        json.put("description", JSONObject.wrap(folio.getDescription()));
        json.put("price", JSONObject.wrap(folio.getPrice()));
        json.put("downloadSize", JSONObject.wrap(folio.getDownloadSize()));
        json.put("state", getFolioState(folio));
        return json;
    }

    /**
     * From now on each change of the folio that the page sees is sent through sendFolioUpdate. A
     * folio already listened to, or null, is left as it is.
     */
    protected void addFolioSignals(final Folio folio)
    {
        if (folio == null)
        {
            return;
        }

        // Built even for a folio already listened to; it is then dropped without being added.
        Signal.Handler<List<PropertyChange<Folio>>> handler = new Signal.Handler<List<PropertyChange<Folio>>>()
        {
            @Override
            public void onDispatch(List<PropertyChange<Folio>> changes)
            {
                onFolioChanged(folio, changes);
            }
        };

        // Only the first handler for a folio goes into the map and is added, so a folio's change
        // is never sent twice.
        if (_folioChangedHandlers.putIfAbsent(folio, handler) == null)
        {
            folio.getChangedSignal().add(handler);
        }
    }

    /**
     * Stops sending the folio's changes; null or a folio not listened to is ignored.
     */
    protected void removeFolioSignals(Folio folio)
    {
        if (folio == null)
        {
            return;
        }

        Signal.Handler<List<PropertyChange<Folio>>> handler = _folioChangedHandlers.remove(folio);
        if (handler != null)
        {
            // Removes the very handler that was added, which the map kept for this purpose.
            folio.getChangedSignal().remove(handler);
        }
    }

    private void onFolioChanged(Folio folio, List<PropertyChange<Folio>> changes)
    {
        try
        {
            // The whole JSON is rebuilt and only the changed keys are copied out. For example, a
            // change of isFree alone sends {"state":"downloadable"}. Several changes that map to
            // one key send it once.
            JSONObject folioJson = getFolioJson(folio);
            JSONObject delta = new JSONObject();

            for (PropertyChange<Folio> change : changes)
            {
                String key = FOLIO_KEYS.get(change.getPropertyName());
                if (key != null)
                {
                    delta.put(key, folioJson.get(key));
                }
            }

            // Changes of properties the page doesn't see send nothing.
            if (delta.length() > 0)
            {
                sendFolioUpdate(delta, folio);
            }
        }
        catch (JSONException ex)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
        }
    }

    private static String getFolioState(Folio folio)
    {
        // Order decides: a free folio that is viewable is "viewable". A paid one with a null or
        // empty entitlement type is "purchasable".
        if (folio.isViewable())
        {
            return "viewable";
        }
        if (folio.isFree() || !Strings.isNullOrEmpty(folio.getEntitlementType()))
        {
            return "downloadable";
        }
        return "purchasable";
    }
}
