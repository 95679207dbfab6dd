package com.evmevex.varsity.android.folioview.controller;

import android.app.Activity;
import android.net.Uri;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.folioview.FolioActivity;
import com.evmevex.varsity.android.library.FolioOpenController;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.model.Folio;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Carries out the navigation that folio content asks for with links, on the main thread:
 * <ul>
 * <li>{@code navto://<article id>[#<page>]} goes to an article of the open folio, at a page
 * counted from 0 (the first page when none is given);</li>
 * <li>{@code goto://<folio id>[/<article id>][#<page>]} goes to a downloaded folio of the library,
 * at one of its articles (its first one when none is given).</li>
 * </ul>
 * Both act on the reading screen in the foreground; a goto: link followed from elsewhere opens the
 * folio at its start.
 */
@Singleton
public class NavigationController
{
    private final LibraryModel _libraryModel;
    private final FolioOpenController _folioOpenController;

    @Inject
    public NavigationController(LibraryModel libraryModel, FolioOpenController folioOpenController)
    {
        _libraryModel = libraryModel;
        _folioOpenController = folioOpenController;
    }

    public void handleNavToUri(Uri uri)
    {
        FolioActivity folioActivity = getFolioActivity();
        String articleId = uri.getHost();
        if (folioActivity == null || articleId == null)
        {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Cannot follow %s: no article or no open folio", uri);
            return;
        }
        folioActivity.navigateTo(articleId, getPage(uri));
    }

    public void handleGoToUri(Uri uri)
    {
        String folioId = uri.getHost();
        Folio folio = folioId != null ? _libraryModel.getFolios().get(folioId) : null;
        // A folio that is unknown or not viewable is logged and the link dropped.
        if (folio == null || !folio.isViewable())
        {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Cannot follow %s: the folio is not downloaded", uri);
            return;
        }
        List<String> segments = uri.getPathSegments();
        // Only the first path segment names the article; any further ones are ignored.
        String articleId = segments.isEmpty() ? null : segments.get(0);

        FolioActivity folioActivity = getFolioActivity();
        // Only the reading screen in front can go to an article and page. Otherwise the folio
        // opens and the article and page are dropped.
        if (folioActivity != null)
        {
            folioActivity.showFolio(folio, articleId, getPage(uri));
        }
        else
        {
            _folioOpenController.openFolio(folio);
        }
    }

    private static FolioActivity getFolioActivity()
    {
        Activity activity = MainApplication.getCurrentActivity();
        // Only the activity currently in front counts, whatever reading screens sit behind it.
        return activity instanceof FolioActivity ? (FolioActivity) activity : null;
    }

    /** The page in the link's fragment; 0 when there is none or it is not a number. */
    private static int getPage(Uri uri)
    {
        String fragment = uri.getFragment();
        try
        {
            // Negative pages become 0 and spaces are trimmed: "#-2" gives 0, "# 4 " gives 4,
            // "#abc" gives 0 through the catch.
            return fragment != null ? Math.max(0, Integer.parseInt(fragment.trim())) : 0;
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }
}
