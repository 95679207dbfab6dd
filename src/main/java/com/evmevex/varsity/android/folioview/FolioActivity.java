package com.evmevex.varsity.android.folioview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.content.MediaPlaybackManager;
import com.evmevex.varsity.android.content.RendererFactory;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.folioview.controller.FolioBackStackManager;
import com.evmevex.varsity.android.folioview.controller.FolioViewController;
import com.evmevex.varsity.android.folioview.controller.HudViewController;
import com.evmevex.varsity.android.folioview.controller.ViewControllerFactory;
import com.evmevex.varsity.android.folioview.model.FolioViewModel;
import com.evmevex.varsity.android.folioview.toc.TocListView;
import com.evmevex.varsity.android.folioview.view.FolioDrawerLayout;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.library.operation.FolioParse;
import com.evmevex.varsity.android.library.operation.OperationFactory;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.FolioFactory;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.utils.factories.ViewFactory;

import java.io.File;

import javax.inject.Inject;

/**
 * The reading screen. It opens the folio its intent names: an installed folio by its id (extra
 * "folioId"), or the standalone folio stored in a folder (extra "folio_dir", the folder's file
 * URI), read from its manifest there and kept out of the library. A new intent brings another
 * folio in. The screen holds the folio view, the table of contents in its drawer, the heads-up bar
 * and the back stack of positions; it is the current activity while it is resumed. Leaving a folio
 * frees its content and releases the renderers' resources.
 */
public class FolioActivity extends Activity
{
    private static final String EXTRA_FOLIO_ID = "folioId";
    private static final String EXTRA_FOLIO_DIR = "folio_dir";
    private static final String STATE_ARTICLE_INDEX = "articleIndex";
    private static final String STATE_PAGE = "page";

    @Inject
    ViewFactory _viewFactory;

    @Inject
    ViewControllerFactory _viewControllerFactory;

    @Inject
    LibraryModel _libraryModel;

    @Inject
    OperationFactory _operationFactory;

    @Inject
    FolioFactory _folioFactory;

    @Inject
    FolioViewModel _folioViewModel;

    @Inject
    RendererFactory _rendererFactory;

    @Inject
    MediaPlaybackManager _mediaPlaybackManager;

    private FolioDrawerLayout _folioView = null;
    private TocListView _tocListView = null;
    private Folio _folio = null;
    private FolioViewController _folioViewController = null;
    private FolioBackStackManager _backStackManager = null;
    private HudViewController _hudViewController = null;
    private boolean _started = false;

    public FolioActivity()
    {
        super();
        // Injected here so the fields are set before onCreate; the application graph must exist
        // before this activity is constructed.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _folioView = _viewFactory.createFolioView(this);
        setContentView(_folioView);
        // The view factory's layout must contain a TocListView with this id, or the cast fails.
        _tocListView = (TocListView) _folioView.findViewById(R.id.view_toc);

        // The folio view is already set, so onBackPressed still works if the activity finishes
        // here.
        Folio folio = findFolio(getIntent());
        if (folio == null)
        {
            // finish() does not end onCreate, so the return keeps openFolio from running. The
            // later callbacks check the controller and the folio for null.
            finish();
            return;
        }
        // getInt gives 0 for a missing key, so a state saved while no folio was open restores to
        // the first page.
        int articleIndex = savedInstanceState != null ? savedInstanceState.getInt(STATE_ARTICLE_INDEX) : 0;
        int page = savedInstanceState != null ? savedInstanceState.getInt(STATE_PAGE) : 0;
        openFolio(folio, articleIndex, page);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // From now on getIntent() returns this intent, not the one that created the activity.
        setIntent(intent);
        Folio folio = findFolio(intent);
        // For the folio already open, the reader keeps the current position. An intent with no
        // usable folio leaves the open one in place.
        if (folio != null && !isOpen(folio))
        {
            openFolio(folio, 0, 0);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Set before starting, because openFolio starts a new controller only while this flag is
        // true.
        _started = true;
        if (_folioViewController != null)
        {
            _folioViewController.start();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MainApplication.setCurrentActivity(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops media when the screen leaves the foreground, so nothing plays behind another
        // activity.
        _mediaPlaybackManager.stopAll();
        // Another activity may already be current; only this activity's own entry is cleared.
        if (MainApplication.getCurrentActivity() == this)
        {
            MainApplication.setCurrentActivity(null);
        }
    }

    @Override
    protected void onStop()
    {
        // The controller is stopped before the flag is cleared, the reverse of onStart.
        if (_folioViewController != null)
        {
            _folioViewController.stop();
        }
        _started = false;
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // closeFolio leaves _folio untouched, so the view model is cleared separately after it.
        closeFolio();
        if (_folio != null)
        {
            _folioViewModel.setCurrentFolio(null);
            _folio = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // With no controller nothing is saved, and onCreate then falls back to 0, 0.
        if (_folioViewController != null)
        {
            outState.putInt(STATE_ARTICLE_INDEX, _folioViewController.getArticleIndex());
            outState.putInt(STATE_PAGE, _folioViewController.getPage());
        }
    }

    /**
     * Closes the table of contents if it is open, else goes back to the position before the last
     * jump if there is one, else leaves the folio.
     */
    @Override
    public void onBackPressed()
    {
        // _folioView is never null here. _backStackManager is null when no folio was opened.
        if (_folioView.isDrawerOpen())
        {
            _folioView.closeDrawer();
        }
        else if (_backStackManager != null && _backStackManager.canGoBack())
        {
            goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Jumps to a page (from 0) of an article of the open folio, recording the position left on
     * the back stack.
     */
    public void navigateTo(String articleId, int page)
    {
        // -1 also when no controller exists, so the back stack manager used below is never null:
        // both are made together.
        int articleIndex = _folioViewController != null ? _folioViewController.getArticleIndex(articleId) : -1;
        if (articleIndex < 0)
        {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "No article %s in %s", articleId, _folio);
            return;
        }
        // Pushed before the jump, so going back returns to the position being left.
        _backStackManager.pushCurrentPosition();
        _folioViewController.goTo(articleIndex, page);
    }

    /**
     * Shows a page (from 0) of an article of the folio (its first article when the id is null):
     * in the open folio as a jump recorded on the back stack, else in the folio, opened in place
     * of the open one.
     */
    public void showFolio(Folio folio, String articleId, int page)
    {
        if (isOpen(folio))
        {
            // A folio with no articles offers nothing to jump to.
            if (!_folioViewController.getArticles().isEmpty())
            {
                navigateTo(articleId != null ? articleId : _folioViewController.getArticles().get(0).getId(), page);
            }
            return;
        }
        // openFolio makes a new, empty back stack, and this jump is not pushed onto it.
        openFolio(folio, 0, 0);
        int articleIndex = articleId != null ? _folioViewController.getArticleIndex(articleId) : 0;
        if (articleIndex < 0)
        {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "No article %s in %s", articleId, folio);
        }
        else
        {
            _folioViewController.goTo(articleIndex, page);
        }
    }

    private boolean isOpen(Folio folio)
    {
        // Compared by local storage id, not identity, because a standalone folio parsed again is a
        // new object.
        return _folio != null && _folio.getLocalStorageId().equals(folio.getLocalStorageId());
    }

    /**
     * The viewable folio the intent names, or null (logged) when there is none.
     */
    private Folio findFolio(Intent intent)
    {
        String folioId = intent.getStringExtra(EXTRA_FOLIO_ID);
        Uri folioDir = intent.getParcelableExtra(EXTRA_FOLIO_DIR);
        Folio found = null;
        if (folioId != null)
        {
            found = _libraryModel.getFolios().get(folioId);
        }
        else if (folioDir != null && folioDir.getPath() != null)
        {
            // Skipped above when the URI has no path, for example an opaque URI.
            FolioParse parse = _operationFactory.createFolioParse(new File(folioDir.getPath()));
            parse.run();
            if (parse.getFolioDescriptor() != null)
            {
                found = _folioFactory.createStandaloneFolio(parse.getFolioDescriptor());
            }
        }
        // A folio that exists but is not viewable counts as not found.
        if (found == null || !found.isViewable())
        {
            DpsLog.e(DpsLogCategory.ACTIVITY, "No downloaded folio for %s / %s", folioId, folioDir);
            return null;
        }
        return found;
    }

    private void openFolio(Folio folio, int articleIndex, int page)
    {
        // Releases the previous controller and the renderers' resources before the new folio is
        // set up.
        closeFolio();
        _folio = folio;
        _folioViewModel.setCurrentFolio(folio);

        _folioViewController = _viewControllerFactory.createFolioController(folio, this);
        MainApplication.getApplication().getApplicationGraph().inject(_folioViewController);
        _hudViewController = _viewControllerFactory.createHudViewController(this, folio);
        _backStackManager = _viewControllerFactory.createBackStackManager(folio);

        // The listeners capture this instance, not the field, which closeFolio later sets to null.
        final HudViewController hudViewController = _hudViewController;
        _backStackManager.getChangedSignal().add(new Signal.Handler<Boolean>()
        {
            @Override
            public void onDispatch(Boolean canGoBack)
            {
                hudViewController.setBackEnabled(canGoBack);
            }
        });
        _hudViewController.setListener(new HudViewController.HudListener()
        {
            @Override
            public void onShowLibrary()
            {
                // Going to the library simply finishes this activity.
                finish();
            }

            @Override
            public void onShowContents()
            {
                _folioView.openDrawer();
            }

            @Override
            public void onGoBack()
            {
                goBack();
            }
        });
        _folioViewController.setListener(new FolioViewController.Listener()
        {
            @Override
            public void onPositionChanged(Article article, int articleIndex, int articleCount, int page, int pageCount)
            {
                hudViewController.setPosition(articleIndex, articleCount, page, pageCount);
            }

            @Override
            public void onSingleTap()
            {
                hudViewController.toggle();
            }
        });

        // Attached before the table of contents is filled and before any start, at the requested
        // article and page.
        _folioViewController.attach(_folioView, articleIndex, page);
        _tocListView.setArticles(_folioViewController.getArticles(), new TocListView.OnArticleSelectedListener()
        {
            @Override
            public void onArticleSelected(Article article)
            {
                navigateTo(article.getId(), 0);
            }
        });
        // Between onStop and onStart this waits; onStart then starts the controller.
        if (_started)
        {
            _folioViewController.start();
        }
    }

    /**
     * Leaves the open folio: its content is dropped, the renderers' pending work is cancelled and
     * the PDF library's resources are released.
     */
    private void closeFolio()
    {
        if (_folioViewController != null)
        {
            // The folio controller is destroyed before the renderers' resources are released.
            _folioViewController.destroy();
            _folioViewController = null;
            _hudViewController.destroy();
            _hudViewController = null;
            _backStackManager = null;
            _rendererFactory.releaseResources();
        }
    }

    private void goBack()
    {
        // pop() gives null when there is nothing to go back to.
        FolioBackStackManager.Position position = _backStackManager.pop();
        if (position != null)
        {
            _folioViewController.goTo(_folioViewController.getArticles().indexOf(position.article), position.page);
        }
    }
}
