package com.evmevex.varsity.android.folioview.controller;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.foliomodel.Dimension;
import com.evmevex.varsity.android.foliomodel.LayoutType;
import com.evmevex.varsity.android.folioview.model.FolioViewModel;
import com.evmevex.varsity.android.folioview.view.ArticleView;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.vo.ArticleDescriptor;
import com.evmevex.varsity.android.utils.factories.ViewFactory;

import java.util.Map;

import javax.inject.Inject;

/**
 * Controller of one article in the folio view: its {@link ArticleView}, scrolled to the page shown,
 * and the controller of its content. The pages are shown at the scale that fits the article's first
 * page in the available area; an article without pages of known size is shown at the device's
 * density.
 */
public class ArticleViewController
{
    @Inject
    ViewFactory _viewFactory;

    @Inject
    ViewControllerFactory _viewControllerFactory;

    @Inject
    FolioViewModel _folioViewModel;

    @Inject
    FolioViewUtils _folioViewUtils;

    private final Article _article;
    private final int _articleIndex;
    private final ArticleView _view;
    private final ArticleContentViewController _contentController;
    private int _currentPage = 0;

    /**
     * @param articleIndex the index of the article in the folio
     * @param currentPage the page to show
     * @param isDirectlyViewable whether the article can be shown (it is downloaded and readable)
     * @param dpi the device's DPI
     * @param availableArea the size of the area a page is shown in
     */
    public ArticleViewController(Article article, int articleIndex, Context context, int currentPage, boolean isDirectlyViewable,
            float dpi, Dimension availableArea)
    {
        // The injected services are read below, so injection has to come before anything else.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _article = article;
        _articleIndex = articleIndex;
        // Only a directly viewable article gets a descriptor. Otherwise null goes to the content
        // controller and the scale falls back to the density.
        ArticleDescriptor descriptor = isDirectlyViewable ? _folioViewModel.getArticleDescriptor(article) : null;
        float scaleFactor = descriptor != null ? _folioViewUtils.getCurrentArticleScale(article) : 0f;
        // A scale of 0 or less stands for "unknown". Both a missing descriptor and a non-positive
        // computed scale end here.
        if (scaleFactor <= 0)
        {
            // Density relative to 160 dpi; e.g. 480 dpi gives 3.0.
            scaleFactor = dpi / DisplayMetrics.DENSITY_DEFAULT;
        }
        _view = _viewFactory.createArticleView(context);
        _contentController = _viewControllerFactory.createArticleContentController(article, descriptor, context, currentPage,
                isDirectlyViewable, scaleFactor, availableArea);
        // Attached before the first setCurrentPage, which reads the page count from the content
        // controller and scrolls the view.
        _contentController.attach(_view);
        setCurrentPage(currentPage);
    }

    public View getView()
    {
        return _view;
    }

    public Article getArticle()
    {
        return _article;
    }

    public int getArticleIndex()
    {
        return _articleIndex;
    }

    public int getPageCount()
    {
        return _contentController.getPageCount();
    }

    public LayoutType getLayoutPolicy()
    {
        return _contentController.getLayoutPolicy();
    }

    public int getCurrentPage()
    {
        return _currentPage;
    }

    /** Shows the page (kept within the article). */
    public void setCurrentPage(int page)
    {
        // Clamped to [0, pageCount - 1]; e.g. 5 pages: 9 gives 4, -2 gives 0. With a page count of
        // 0, min gives -1 and max lifts it to 0.
        _currentPage = Math.max(0, Math.min(page, getPageCount() - 1));
        _view.scrollToPage(_currentPage, 0);
    }

    /**
     * Moves the page shown by an offset along the article's layout, towards the next page for a
     * positive one, as while it is dragged.
     */
    public void setScrollOffset(int offset)
    {
        // The offset is relative to the current page and not kept; the next call or setCurrentPage
        // replaces it.
        _view.scrollToPage(_currentPage, offset);
    }

    /** See {@link ArticleContentViewController#setPageLocations}. */
    public void setPageLocations(Map<Integer, WindowLocation> locations)
    {
        _contentController.setPageLocations(locations);
    }

    /** Gives the focus to the page shown, or takes it away. */
    public void setFocused(boolean focused)
    {
        // -1 means no page of this article has the focus.
        _contentController.setFocusedPage(focused ? _currentPage : -1);
    }

    /** See {@link ArticleContentViewController#hide()}. */
    public void hide()
    {
        _contentController.hide();
    }

    /** Drops the article's content. */
    public void destroy()
    {
        _contentController.destroy();
    }
}
