package com.evmevex.varsity.android.folioview.model;

import com.evmevex.varsity.android.content.overlays.IOverlayDataStore;
import com.evmevex.varsity.android.foliomodel.Dimension;
import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.foliomodel.VideoOverlay;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.vo.ArticleDescriptor;
import com.evmevex.varsity.android.signal.ChangeSignalMessage;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.signal.SignalFactory;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * State of the reading view, shared by the reading screen, its content and the JavaScript
 * services: the folio open in it, the article descriptors read for it, where the reader is, the
 * size of a page on screen, and the view state and data kept for its overlays (it is the overlays'
 * data store). Everything but the folio is forgotten when the folio changes.
 */
@Singleton
public class FolioViewModel implements IOverlayDataStore
{
    private final SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> _currentFolioChangedSignal;
    private Folio _currentFolio = null;
    private final Map<String, ArticleDescriptor> _articleDescriptors = new HashMap<>();
    private final Map<String, Object> _overlays = new HashMap<>();
    private final Map<String, Object> _overlayData = new HashMap<>();
    private Article _currentArticle = null;
    private int _currentPage = 0;
    private Dimension _pageArea = null;

    @Inject
    public FolioViewModel(SignalFactory signalFactory)
    {
        _currentFolioChangedSignal = signalFactory.createSignal();
    }

    /**
     * @return the folio open in the reading view, or null
     */
    public synchronized Folio getCurrentFolio()
    {
        return _currentFolio;
    }

    /**
     * Dispatches the old and the new folio each time the open folio changes.
     */
    public Signal<ChangeSignalMessage<Folio>> getCurrentFolioChangedSignal()
    {
        return _currentFolioChangedSignal;
    }

    public void setCurrentFolio(Folio folio)
    {
        Folio oldFolio;
        // State changes under the lock, and the signal is dispatched after it is released, so
        // listeners never run while holding this model's lock.
        synchronized (this)
        {
            oldFolio = _currentFolio;
            // Setting the same instance, null included, clears nothing and dispatches nothing.
            if (oldFolio == folio)
            {
                return;
            }
            _currentFolio = folio;
            // Descriptors, overlay state and position belong to the old folio. The page area is
            // kept, since it is a size of the view, not of the folio.
            _articleDescriptors.clear();
            _overlays.clear();
            _overlayData.clear();
            _currentArticle = null;
            _currentPage = 0;
        }
        // Listeners find the state already cleared for the new folio.
        _currentFolioChangedSignal.dispatch(new ChangeSignalMessage<Folio>(oldFolio, folio));
    }

    /**
     * The view state kept for an overlay of an article while the folio is open: a
     * {@link VideoOverlayViewModel} for a video overlay, the overlay itself for the others, which
     * keep no state.
     */
    public synchronized Object getOverlay(Overlay overlay, Article article)
    {
        // The key joins the article's storage id and the overlay id, so the same overlay id in two
        // articles keeps separate state.
        String key = article.getLocalStorageId() + "/" + overlay.id;
        Object viewModel = _overlays.get(key);
        if (viewModel == null)
        {
            // Created once per key, then the same object is returned until the folio changes.
            viewModel = overlay instanceof VideoOverlay ? new VideoOverlayViewModel((VideoOverlay) overlay, article) : overlay;
            _overlays.put(key, viewModel);
        }
        return viewModel;
    }

    @Override
    public synchronized Object getOverlayData(Article article, String overlayId)
    {
        // Null when nothing was set. This map is separate from the view state of getOverlay,
        // though the keys have the same form.
        return _overlayData.get(article.getLocalStorageId() + "/" + overlayId);
    }

    @Override
    public synchronized void setOverlayData(Article article, String overlayId, Object data)
    {
        _overlayData.put(article.getLocalStorageId() + "/" + overlayId, data);
    }

    /**
     * @return the pages and settings read for the article, or null when they have not been read
     */
    public synchronized ArticleDescriptor getArticleDescriptor(Article article)
    {
        // Keyed by the article's storage id; setting a descriptor again replaces the earlier one.
        return _articleDescriptors.get(article.getLocalStorageId());
    }

    /**
     * @return the descriptor read for the article that has the overlay among its overlays, or null
     */
    public synchronized ArticleDescriptor getArticleDescriptor(Overlay overlay)
    {
        // A linear search using the overlay's equals. If several descriptors hold it, which one is
        // returned depends on HashMap order.
        for (ArticleDescriptor descriptor : _articleDescriptors.values())
        {
            if (descriptor.overlays != null && descriptor.overlays.contains(overlay))
            {
                return descriptor;
            }
        }
        return null;
    }

    public synchronized void setArticleDescriptor(Article article, ArticleDescriptor descriptor)
    {
        _articleDescriptors.put(article.getLocalStorageId(), descriptor);
    }

    /**
     * @return the article the reader is on, or null before the folio shows
     */
    public synchronized Article getCurrentArticle()
    {
        return _currentArticle;
    }

    /**
     * @return the page of the current article the reader is on, from 0
     */
    public synchronized int getCurrentPage()
    {
        return _currentPage;
    }

    public synchronized void setCurrentPosition(Article article, int page)
    {
        // Both are set under one lock, so a reader never sees one article with another article's
        // page.
        _currentArticle = article;
        _currentPage = page;
    }

    /**
     * @return the size, in pixels, of the area a page is shown in, or null before it is known
     */
    public synchronized Dimension getPageArea()
    {
        return _pageArea;
    }

    public synchronized void setPageArea(Dimension pageArea)
    {
        // Kept across folio changes; null makes callers fall back to the screen size.
        _pageArea = pageArea;
    }
}
