package com.evmevex.varsity.android.jsapi;

import android.net.Uri;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.folioview.model.FolioViewModel;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.FolioPart;
import com.evmevex.varsity.android.model.Section;
import com.evmevex.varsity.android.signal.ChangeSignalMessage;
import com.evmevex.varsity.android.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the folio the reading view shows, for its pages: {@code folioDataService} holds
 * {@code folioId}, {@code localRoot} (the URI of the folio's folder, which its files are read
 * from) and {@code articles}, each {@code {id, index, section}}, section by section; all null when no
 * folio is open. It is sent at initialization and again whenever the reading view opens another
 * folio. Shared across mediators, so the folio handler is registered once.
 */
@Singleton
public class FolioDataApi extends JsApiService
{
    private final FolioViewModel _folioViewModel;

    @Inject
    public FolioDataApi(FolioViewModel folioViewModel)
    {
        _folioViewModel = folioViewModel;
    }

    @Override
    public String getName()
    {
        return "folioDataService";
    }

    @Override
    public JSONObject onActivate()
    {
        // A handler is added on every call and none is removed here. Each one sends the whole
        // folio data again, not just what changed.
        _folioViewModel.getCurrentFolioChangedSignal().add(new Signal.Handler<ChangeSignalMessage<Folio>>()
        {
            @Override
            public void onDispatch(ChangeSignalMessage<Folio> value)
            {
                JSONObject json = getInitJson();
                // On a build failure getInitJson has already logged it, and nothing is sent.
                if (json != null)
                {
                    sendUpdate(json);
                }
            }
        });
        return super.onActivate();
    }

    /**
     * {"path":"folioDataService","update":{"folioId":…,"localRoot":…,"articles":[…]}}, or null if
     * building it fails.
     */
    @Override
    protected JSONObject getInitJson()
    {
        try
        {
            Folio folio = _folioViewModel.getCurrentFolio();
            JSONObject update = new JSONObject();
            // JSONObject.NULL keeps the key with a null value; putting a plain null would drop it.
            update.put("folioId", folio != null ? folio.getId() : JSONObject.NULL);
            // A folio without a local root still sends null. Otherwise the folder goes out as a
            // file: URI string.
            update.put("localRoot", folio != null && folio.getLocalRoot() != null ? Uri.fromFile(folio.getLocalRoot()).toString() : JSONObject.NULL);
            update.put("articles", folio != null ? getArticlesJson(folio) : JSONObject.NULL);

            JSONObject json = new JSONObject();
            json.put("path", getName());
            json.put("update", update);
            return json;
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            return null;
        }
    }

    private static JSONArray getArticlesJson(Folio folio) throws JSONException
    {
        JSONArray articles = new JSONArray();
        // Sections in order, then their parts in order. Parts other than articles are skipped, so
        // "index" is the article's own and not its place in the array.
        for (Section section : folio.getSections())
        {
            for (FolioPart<?> part : section.getParts())
            {
                if (part instanceof Article)
                {
                    JSONObject article = new JSONObject();
                    article.put("id", part.getId());
                    article.put("index", ((Article) part).getIndex());
                    article.put("section", section.getName());
                    articles.put(article);
                }
            }
        }
        return articles;
    }
}
