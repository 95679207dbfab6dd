package com.evmevex.varsity.android.folioview.controller;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.content.ContentFactory;
import com.evmevex.varsity.android.content.ContentReadyHandler;
import com.evmevex.varsity.android.content.IContent;
import com.evmevex.varsity.android.content.delegates.IContentLifecycle;
import com.evmevex.varsity.android.foliomodel.Dimension;
import com.evmevex.varsity.android.foliomodel.LayoutType;
import com.evmevex.varsity.android.foliomodel.Tile;
import com.evmevex.varsity.android.folioview.view.ArticleView;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.vo.ArticleDescriptor;
import com.evmevex.varsity.android.utils.concurrent.ThreadUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;

/**
 * Controller of an article's content: the pages of its tiles in the device's orientation, each
 * made into content by the {@link ContentFactory} when the window of loaded pages reaches it and
 * dropped when the window leaves it. Each page sits in a page area, centred, at the article's scale;
 * a busy indicator shows behind it until it is partly ready. An article that is not directly
 * viewable (not downloaded) has one page that says so.
 */
public class ArticleContentViewController
{
    @Inject
    ContentFactory _contentFactory;

    @Inject
    FolioViewUtils _folioViewUtils;

    @Inject
    ThreadUtils _threadUtils;

    private final Article _article;
    private final Context _context;
    private final int _initialPage;
    private final boolean _isDirectlyViewable;
    private final float _scaleFactor;
    private final List<Tile> _tiles;
    private final LayoutType _layoutPolicy;
    private final Map<Integer, Page> _pages = new TreeMap<>();
    private ArticleView _articleView = null;
    private int _focusedPage = -1;

    /**
     * @param articleDescriptor the article's pages and settings; null when it is not directly viewable
     * @param currentPage the page the reader is on, built first
     * @param scaleFactor the scale from the pages' declared size to the screen
     * @param availableArea the size of a page area
     */
    public ArticleContentViewController(Article article, ArticleDescriptor articleDescriptor, Context context, int currentPage,
            boolean isDirectlyViewable, float scaleFactor, Dimension availableArea)
    {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _article = article;
        _context = context;
        _initialPage = currentPage;
        _isDirectlyViewable = isDirectlyViewable;
        _scaleFactor = scaleFactor;
        _tiles = isDirectlyViewable ? _folioViewUtils.getCurrentTiles(articleDescriptor) : Collections.<Tile>emptyList();
        _layoutPolicy = _folioViewUtils.getCurrentLayoutPolicy(articleDescriptor);
    }

    /**
     * Puts the content in the article's view, starting with the page the reader is on.
     */
    public void attach(ArticleView articleView)
    {
        _articleView = articleView;
        articleView.setLayoutPolicy(_layoutPolicy);
        getPage(Math.max(0, Math.min(_initialPage, getPageCount() - 1)));
    }

    /** The number of pages; at least one. */
    public int getPageCount()
    {
        return Math.max(1, _tiles.size());
    }

    public LayoutType getLayoutPolicy()
    {
        return _layoutPolicy;
    }

    /**
     * Moves the pages to their places in the window: pages that are not in it any more are
     * dropped, the others are built if needed and told where they are.
     */
    public void setPageLocations(Map<Integer, WindowLocation> locations)
    {
        for (Iterator<Map.Entry<Integer, Page>> iterator = _pages.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry<Integer, Page> entry = iterator.next();
            if (!locations.containsKey(entry.getKey()))
            {
                if (entry.getKey() == _focusedPage)
                {
                    setFocusedPage(-1);
                }
                entry.getValue().exit();
                iterator.remove();
            }
        }
        for (Map.Entry<Integer, WindowLocation> entry : new TreeMap<>(locations).entrySet())
        {
            getPage(entry.getKey()).moveTo(entry.getValue());
        }
    }

    /**
     * Gives the focus to the page (in view), taking it from the one that had it; -1 for none.
     */
    public void setFocusedPage(int page)
    {
        if (page == _focusedPage)
        {
            return;
        }
        Page focused = _pages.get(_focusedPage);
        if (focused != null && focused.content != null)
        {
            focused.content.getLifecycleDelegate().onUnfocus();
        }
        _focusedPage = page;
        focused = _pages.get(page);
        if (focused != null && focused.content != null)
        {
            focused.content.getLifecycleDelegate().onFocus();
        }
    }

    /**
     * The pages are off screen for now: what they loaded is freed, and they are loaded again with
     * the next page locations.
     */
    public void hide()
    {
        setFocusedPage(-1);
        for (Page page : _pages.values())
        {
            page.hide();
        }
    }

    /** Drops every page. */
    public void destroy()
    {
        setFocusedPage(-1);
        for (Page page : _pages.values())
        {
            page.exit();
        }
        _pages.clear();
    }

    private Page getPage(int index)
    {
        Page page = _pages.get(index);
        if (page == null)
        {
            page = new Page(index);
            _pages.put(index, page);
        }
        return page;
    }

    /** One page: its area in the article's view, its content, and where it is in the window. */
    private class Page implements ContentReadyHandler.ContentReadyListener
    {
        final FrameLayout slot;
        final IContent content;
        final View busyView;
        final ContentReadyHandler readyHandler;
        WindowLocation location = null;

        Page(int index)
        {
            slot = new FrameLayout(_context);
            if (!_isDirectlyViewable)
            {
                TextView notice = new TextView(_context);
                notice.setText(R.string.reading_article_not_downloaded);
                notice.setGravity(Gravity.CENTER);
                slot.addView(notice, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            Tile tile = index < _tiles.size() ? _tiles.get(index) : null;
            content = tile != null ? _contentFactory.contentForTile(_article, tile, _context) : null;
            if (content != null)
            {
                busyView = new ProgressBar(_context);
                slot.addView(busyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                Dimension size = tile.content.size;
                slot.addView(content.getView(), new FrameLayout.LayoutParams(Math.round(size.width * _scaleFactor),
                        Math.round(size.height * _scaleFactor), Gravity.CENTER));
                readyHandler = new ContentReadyHandler(index, Collections.singletonList(content), this,
                        IContentLifecycle.ReadyState.PARTIAL, _threadUtils);
            }
            else
            {
                busyView = null;
                readyHandler = null;
            }
            _articleView.addPage(slot, index);
        }

        void moveTo(WindowLocation newLocation)
        {
            if (newLocation == location)
            {
                return;
            }
            location = newLocation;
            if (content == null)
            {
                return;
            }
            IContentLifecycle lifecycle = content.getLifecycleDelegate();
            switch (newLocation.getLifecycleState())
            {
                case IN_VIEW:
                    lifecycle.onInView();
                    break;
                case NEAR:
                    lifecycle.onNear(newLocation.getSubPriorityWithinWindow(), newLocation);
                    break;
                default:
                    lifecycle.onFar(newLocation.getSubPriorityWithinWindow(), newLocation);
                    break;
            }
        }

        void hide()
        {
            location = null;
            if (content != null)
            {
                content.getLifecycleDelegate().onOutside();
            }
        }

        void exit()
        {
            if (content != null)
            {
                readyHandler.setEnabled(false);
                content.getLifecycleDelegate().onExitFar();
            }
            _articleView.removePage(slot);
        }

        @Override
        public void onShowContent(Object key)
        {
            busyView.setVisibility(View.GONE);
        }

        @Override
        public void onHideContent(Object key)
        {
            busyView.setVisibility(View.VISIBLE);
        }
    }
}
