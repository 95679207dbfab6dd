package com.evmevex.varsity.android.folioview.controller;

import android.content.Context;
import android.graphics.Rect;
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
import com.evmevex.varsity.android.content.overlays.IOverlayView;
import com.evmevex.varsity.android.content.overlays.OverlayFactory;
import com.evmevex.varsity.android.foliomodel.Dimension;
import com.evmevex.varsity.android.foliomodel.LayoutType;
import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.foliomodel.Tile;
import com.evmevex.varsity.android.folioview.model.FolioViewModel;
import com.evmevex.varsity.android.folioview.view.ArticleView;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.Orientation;
import com.evmevex.varsity.android.model.vo.ArticleDescriptor;
import com.evmevex.varsity.android.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;

/**
 * Controller of an article's content: the pages of its tiles in the device's orientation, each
 * made into content by the {@link ContentFactory} when the window of loaded pages reaches it and
 * dropped when the window leaves it. Each page sits in a page area, centred, at the article's scale;
 * a busy indicator shows behind it until it is partly ready. The article's overlays of that
 * orientation are made by the {@link OverlayFactory} with the page whose span (in the article's
 * coordinates, the pages laid end to end) holds their centre, and laid over it at their bounds;
 * they follow the page's lifecycle. An article that is not directly viewable (not downloaded) has
 * one page that says so.
 */
public class ArticleContentViewController
{
    @Inject
    ContentFactory _contentFactory;

    @Inject
    FolioViewUtils _folioViewUtils;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    OverlayFactory _overlayFactory;

    @Inject
    FolioViewModel _folioViewModel;

    private final Article _article;
    private final Context _context;
    private final int _initialPage;
    private final boolean _isDirectlyViewable;
    private final float _scaleFactor;
    private final List<Tile> _tiles;
    private final LayoutType _layoutPolicy;
    private final Orientation _orientation;
    private final List<Overlay> _overlays;
    /**
     * TreeMap keeps pages in index order for hide, destroy and the focus lookups.
     */
    private final Map<Integer, Page> _pages = new TreeMap<>();
    private ArticleView _articleView = null;
    /**
     * -1 means no page has the focus.
     */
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
        // With no tiles the page count is still 1, and that single page shows the not-downloaded
        // notice.
        _tiles = isDirectlyViewable ? _folioViewUtils.getCurrentTiles(articleDescriptor) : Collections.<Tile>emptyList();
        _layoutPolicy = _folioViewUtils.getCurrentLayoutPolicy(articleDescriptor);
        _orientation = _folioViewUtils.getCurrentOrientation(articleDescriptor);
        // Empty, never null, so getOverlaysOfPage can loop without a check.
        _overlays = isDirectlyViewable && articleDescriptor != null && articleDescriptor.overlays != null
                ? articleDescriptor.overlays : Collections.<Overlay>emptyList();
    }

    /**
     * Puts the content in the article's view, starting with the page the reader is on.
     */
    public void attach(ArticleView articleView)
    {
        // Set before getPage, because the Page constructor adds its slot to this view.
        _articleView = articleView;
        articleView.setLayoutPolicy(_layoutPolicy);
        // Clamped to the real pages: with 5 pages, 7 gives 4 and -1 gives 0. The page count is at
        // least 1, so the range is never empty.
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
        // An iterator is used so that entries can be removed while looping.
        for (Iterator<Map.Entry<Integer, Page>> iterator = _pages.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry<Integer, Page> entry = iterator.next();
            if (!locations.containsKey(entry.getKey()))
            {
                // The focus is taken first, so the page's content gets onUnfocus before onExitFar.
                if (entry.getKey() == _focusedPage)
                {
                    setFocusedPage(-1);
                }
                entry.getValue().exit();
                iterator.remove();
            }
        }
        // Copied into a TreeMap, so pages are built and moved in index order whatever map the
        // caller passes.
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
        // Repeating the same page sends no duplicate focus callbacks.
        if (page == _focusedPage)
        {
            return;
        }
        // With -1 or an unbuilt page the lookup is null and nothing is called.
        Page focused = _pages.get(_focusedPage);
        if (focused != null)
        {
            for (IContent item : focused.items)
            {
                item.getLifecycleDelegate().onUnfocus();
            }
        }
        _focusedPage = page;
        // If the page is not built yet, only the index is kept; no onFocus is sent now or when the
        // page is built later.
        focused = _pages.get(page);
        if (focused != null)
        {
            for (IContent item : focused.items)
            {
                item.getLifecycleDelegate().onFocus();
            }
        }
    }

    /**
     * The pages are off screen for now: what they loaded is freed, and they are loaded again with
     * the next page locations.
     */
    public void hide()
    {
        // Pages stay in the map with a null location, so the next moveTo always resends their
        // state.
        setFocusedPage(-1);
        for (Page page : _pages.values())
        {
            page.hide();
        }
    }

    /** Drops every page. */
    public void destroy()
    {
        // Unfocused first, so onUnfocus comes before onExitFar.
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

    /**
     * The overlays whose centre lies in the page's span, each with its bounds moved into the page.
     */
    private Map<Overlay, Rect> getOverlaysOfPage(int index)
    {
        // LinkedHashMap keeps the manifest's order. Overlays are added to the frame in that order,
        // so later ones draw on top.
        Map<Overlay, Rect> overlays = new LinkedHashMap<>();
        boolean horizontal = _layoutPolicy == LayoutType.HORIZONTAL;
        // Start of this page's span: the sum of the earlier pages' extents. Example, vertical
        // pages 1024 tall: page 2 spans 2048 to 3072, and an overlay centred at y 2100 goes to it,
        // moved up by 2048.
        int start = 0;
        for (int page = 0; page < index; page++)
        {
            // Only called for pages with content, whose index is always below the tile count.
            Dimension size = _tiles.get(page).content.size;
            start += horizontal ? size.width : size.height;
        }
        Dimension size = _tiles.get(index).content.size;
        int end = start + (horizontal ? size.width : size.height);
        for (Overlay overlay : _overlays)
        {
            Rect bounds = _orientation == Orientation.PORTRAIT ? overlay.portraitBounds : overlay.landscapeBounds;
            // -1 stands for missing bounds; the bounds check below excludes those overlays anyway.
            int centre = bounds != null ? (horizontal ? bounds.centerX() : bounds.centerY()) : -1;
            // Half-open span: an overlay centred exactly on a boundary belongs only to the later
            // page.
            if (bounds != null && centre >= start && centre < end)
            {
                // Copied because offset changes the rect in place, and the model must keep article
                // coordinates.
                Rect inPage = new Rect(bounds);
                inPage.offset(horizontal ? -start : 0, horizontal ? 0 : -start);
                overlays.put(overlay, inPage);
            }
        }
        return overlays;
    }

    /**
     * One page: its area in the article's view, its content and overlays, and where it is in the
     * window.
     */
    private class Page implements ContentReadyHandler.ContentReadyListener
    {
        final FrameLayout slot;
        /** The page's content first, then its overlays. */
        final List<IContent> items = new ArrayList<>();
        final View busyView;
        final ContentReadyHandler readyHandler;
        WindowLocation location = null;

        Page(int index)
        {
            slot = new FrameLayout(_context);
            // Only the not-viewable case has no tiles, so a notice page never gets content, a busy
            // view or overlays.
            if (!_isDirectlyViewable)
            {
                TextView notice = new TextView(_context);
                notice.setText(R.string.reading_article_not_downloaded);
                notice.setGravity(Gravity.CENTER);
                slot.addView(notice, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Null for the one page of an article with no tiles.
            Tile tile = index < _tiles.size() ? _tiles.get(index) : null;
            IContent content = tile != null ? _contentFactory.contentForTile(_article, tile, _context) : null;
            // Null content leaves the slot with no busy indicator, overlays or ready handler.
            if (content != null)
            {
                // Added before the page frame, so the frame draws over it once content shows.
                busyView = new ProgressBar(_context);
                slot.addView(busyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                Dimension size = tile.content.size;
                FrameLayout pageFrame = new FrameLayout(_context);
                // The page's declared size at the article's scale, centred in the slot. Example:
                // 768 by 1024 at 1.25 gives 960 by 1280.
                slot.addView(pageFrame, new FrameLayout.LayoutParams(scale(size.width), scale(size.height), Gravity.CENTER));
                pageFrame.addView(content.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // Content goes first in items, ahead of the overlays.
                items.add(content);
                for (Map.Entry<Overlay, Rect> overlay : getOverlaysOfPage(index).entrySet())
                {
                    IOverlayView overlayView = _overlayFactory.contentForOverlay(_context, _article, overlay.getKey(), _folioViewModel,
                            _orientation);
                    // An overlay the factory cannot make is left out of the page.
                    if (overlayView != null)
                    {
                        Rect bounds = overlay.getValue();
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scale(bounds.width()), scale(bounds.height()),
                                Gravity.TOP | Gravity.LEFT);
                        // The margins and the size use the same scale as the page frame, so
                        // overlays line up with the page. Example: left 100 at 0.75 gives 75.
                        params.leftMargin = scale(bounds.left);
                        params.topMargin = scale(bounds.top);
                        pageFrame.addView(overlayView.getView(), params);
                        items.add(overlayView);
                    }
                }
                // Watches only the page content, not the overlays. PARTIAL readiness is enough to
                // hide the busy indicator.
                readyHandler = new ContentReadyHandler(index, Collections.singletonList(content), this,
                        IContentLifecycle.ReadyState.PARTIAL, _threadUtils);
            }
            else
            {
                busyView = null;
                readyHandler = null;
            }
            // Added to the article view only after the slot is complete.
            _articleView.addPage(slot, index);
        }

        void moveTo(WindowLocation newLocation)
        {
            // Compared by identity: the same WindowLocation object sends nothing, while a new but
            // equal one calls the lifecycle again.
            if (newLocation == location)
            {
                return;
            }
            location = newLocation;
            for (IContent item : items)
            {
                IContentLifecycle lifecycle = item.getLifecycleDelegate();
                switch (newLocation.getLifecycleState())
                {
                    case IN_VIEW:
                        lifecycle.onInView();
                        break;
                    case NEAR:
                        lifecycle.onNear(newLocation.getSubPriorityWithinWindow(), newLocation);
                        break;
                    // Every state other than IN_VIEW and NEAR is treated as far.
                    default:
                        lifecycle.onFar(newLocation.getSubPriorityWithinWindow(), newLocation);
                        break;
                }
            }
        }

        void hide()
        {
            location = null;
            for (IContent item : items)
            {
                item.getLifecycleDelegate().onOutside();
            }
        }

        void exit()
        {
            // Disabled first, so no ready callback reaches busyView after the slot is removed.
            if (readyHandler != null)
            {
                readyHandler.setEnabled(false);
            }
            for (IContent item : items)
            {
                item.getLifecycleDelegate().onExitFar();
            }
            _articleView.removePage(slot);
        }

        @Override
        public void onShowContent(Object key)
        {
            // Never null here: a ready handler exists only together with a busy view.
            busyView.setVisibility(View.GONE);
        }

        @Override
        public void onHideContent(Object key)
        {
            busyView.setVisibility(View.VISIBLE);
        }
    }

    private int scale(int length)
    {
        // Rounded to the nearest pixel: 1023 at 0.75 is 767.25, giving 767.
        return Math.round(length * _scaleFactor);
    }
}
