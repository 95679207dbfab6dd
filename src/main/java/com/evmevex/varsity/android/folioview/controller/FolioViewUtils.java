package com.evmevex.varsity.android.folioview.controller;

import android.graphics.Rect;

import com.evmevex.varsity.android.foliomodel.Dimension;
import com.evmevex.varsity.android.foliomodel.LayoutType;
import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.foliomodel.Tile;
import com.evmevex.varsity.android.folioview.model.FolioViewModel;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.Orientation;
import com.evmevex.varsity.android.model.vo.ArticleDescriptor;
import com.evmevex.varsity.android.utils.DeviceUtils;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Geometry of the folio as the reading view currently shows it, from the article descriptors and
 * the page area that {@link FolioViewModel} holds and the device's orientation. An article is shown
 * in the orientation of the device; when it has no pages in that orientation, its pages (and
 * settings) of the other one are shown. Each page is scaled to fit the page area, at the scale
 * that fits the article's first page. Works without an open folio: what it cannot know then is
 * null or falls back to the screen.
 */
@Singleton
public class FolioViewUtils
{
    private final FolioViewModel _folioViewModel;
    private final DeviceUtils _deviceUtils;

    @Inject
    public FolioViewUtils(FolioViewModel folioViewModel, DeviceUtils deviceUtils)
    {
        _folioViewModel = folioViewModel;
        _deviceUtils = deviceUtils;
    }

    /**
     * The overlay's rectangle on screen, in the coordinates of the article's pages laid end to end,
     * in the article's current orientation.
     *
     * @return the rectangle, or null when the article has not been read or the overlay has no
     *         bounds in that orientation
     */
    public Rect getCurrentOverlayBounds(Overlay overlay, Article article)
    {
        ArticleDescriptor descriptor = _folioViewModel.getArticleDescriptor(article);
        if (descriptor == null)
        {
            return null;
        }
        // Bounds follow the orientation whose pages the article shows, not the device's. An
        // article with only landscape pages uses landscapeBounds even on a portrait device.
        Rect bounds = isPortrait(descriptor, _deviceUtils.getCurrentOrientation()) ? overlay.portraitBounds : overlay.landscapeBounds;
        // An article with no page of known size gets scale 1, so the bounds stay in declared page
        // coordinates.
        return bounds != null ? scale(bounds, getScreenScale(descriptor)) : null;
    }

    /**
     * The overlay's rectangle on screen in the given orientation, at the scale of its own article
     * when it is one of a read article's overlays, else of the article the reader is on. When the
     * overlay has no bounds in that orientation, those of the other one are used, and without any
     * it covers the page area; the result is never empty.
     */
    public Rect getCurrentOverlayBounds(Overlay overlay, Orientation orientation)
    {
        ArticleDescriptor descriptor = _folioViewModel.getArticleDescriptor(overlay);
        Article article = _folioViewModel.getCurrentArticle();
        // The current article's scale is used only when the overlay is in none of the read
        // descriptors; both may be null, and then scale 1 applies.
        if (descriptor == null && article != null)
        {
            descriptor = _folioViewModel.getArticleDescriptor(article);
        }
        return getCurrentOverlayBounds(overlay, orientation, descriptor);
    }

    /**
     * The overlay's rectangle on screen in the given orientation, at the scale of the given article,
     * which holds it; otherwise as {@link #getCurrentOverlayBounds(Overlay, Orientation)}.
     */
    public Rect getCurrentOverlayBounds(Overlay overlay, Orientation orientation, Article article)
    {
        return getCurrentOverlayBounds(overlay, orientation, _folioViewModel.getArticleDescriptor(article));
    }

    private Rect getCurrentOverlayBounds(Overlay overlay, Orientation orientation, ArticleDescriptor descriptor)
    {
        Rect bounds = orientation == Orientation.PORTRAIT ? overlay.portraitBounds : overlay.landscapeBounds;
        if (bounds == null)
        {
            // The other orientation's bounds are a fallback, so an overlay authored for one
            // orientation still shows.
            bounds = orientation == Orientation.PORTRAIT ? overlay.landscapeBounds : overlay.portraitBounds;
        }
        Rect result;
        if (bounds != null)
        {
            result = scale(bounds, getScreenScale(descriptor));
        }
        else
        {
            // With no bounds at all, the overlay covers the whole page area.
            Dimension area = getPageArea();
            result = new Rect(0, 0, area.width, area.height);
        }
        // Rounding can collapse small bounds. For example, (0,0,1,1) at scale 0.4 becomes
        // (0,0,0,0), and this widens it to (0,0,1,1). Only a side of zero or negative size is set
        // to 1; the other side keeps its size.
        if (result.isEmpty())
        {
            result.right = result.left + Math.max(result.width(), 1);
            result.bottom = result.top + Math.max(result.height(), 1);
        }
        return result;
    }

    /**
     * Whether the article's pages scroll as one continuous page in its current orientation (false
     * when the manifest does not say).
     */
    public boolean isCurrentArticleSmoothscrolling(Article article)
    {
        ArticleDescriptor descriptor = _folioViewModel.getArticleDescriptor(article);
        if (descriptor == null)
        {
            return false;
        }
        Boolean smoothscrolling = isPortrait(descriptor, _deviceUtils.getCurrentOrientation())
                ? descriptor.isPortraitSmoothscrolling : descriptor.isLandscapeSmoothscrolling;
        // The manifest value may be null, and unboxing null would throw, so null counts as false.
        return smoothscrolling != null && smoothscrolling;
    }

    /**
     * The size of a page of the folio on screen: the current article's first page at its scale,
     * or the page area when there is none. Never zero.
     */
    public Dimension getCurrentFolioDimensions(Folio folio)
    {
        Article article = _folioViewModel.getCurrentArticle();
        // With no current article there are no tiles, and the page area is used below.
        List<Tile> tiles = article != null ? getCurrentTiles(_folioViewModel.getArticleDescriptor(article)) : Collections.<Tile>emptyList();
        // The first page must have a positive size. Otherwise the scale is 0 and the result would
        // collapse to zero.
        if (!tiles.isEmpty() && tiles.get(0).content.size.width > 0 && tiles.get(0).content.size.height > 0)
        {
            float scale = getCurrentArticleScale(article);
            Dimension size = tiles.get(0).content.size;
            // Example: a 768x1024 page in a 1536x1800 area gives scale min(2, 1.7578) = 1.7578, so
            // the page is 1350x1800.
            return new Dimension(Math.max(1, Math.round(size.width * scale)), Math.max(1, Math.round(size.height * scale)));
        }
        Dimension area = getPageArea();
        return new Dimension(Math.max(1, area.width), Math.max(1, area.height));
    }

    /**
     * How the article's pages follow each other in the given orientation, or in its current one for
     * null; VERTICAL when the manifest does not say.
     */
    public LayoutType getCurrentArticleLayoutPolicy(Article article, Orientation orientation)
    {
        return getLayoutPolicy(_folioViewModel.getArticleDescriptor(article),
                orientation != null ? orientation : _deviceUtils.getCurrentOrientation());
    }

    /**
     * The layout of the described article in its current orientation; VERTICAL when unknown.
     */
    public LayoutType getCurrentLayoutPolicy(ArticleDescriptor descriptor)
    {
        return getLayoutPolicy(descriptor, _deviceUtils.getCurrentOrientation());
    }

    /**
     * The pages of the described article in its current orientation; empty for null.
     */
    public List<Tile> getCurrentTiles(ArticleDescriptor descriptor)
    {
        if (descriptor == null)
        {
            return Collections.emptyList();
        }
        List<Tile> tiles = isPortrait(descriptor, _deviceUtils.getCurrentOrientation()) ? descriptor.portraitTiles : descriptor.landscapeTiles;
        return tiles != null ? tiles : Collections.<Tile>emptyList();
    }

    /**
     * The orientation whose pages (and overlays) the described article shows now.
     */
    public Orientation getCurrentOrientation(ArticleDescriptor descriptor)
    {
        // With no descriptor the answer is PORTRAIT. The check guards isPortrait, which
        // dereferences the descriptor.
        return descriptor == null || isPortrait(descriptor, _deviceUtils.getCurrentOrientation()) ? Orientation.PORTRAIT : Orientation.LANDSCAPE;
    }

    /**
     * The scale from the article's declared page size to the screen: the one that fits its first
     * page in the page area; 0 when the article has no page of known size.
     */
    public float getCurrentArticleScale(Article article)
    {
        return getScale(_folioViewModel.getArticleDescriptor(article));
    }

    private float getScale(ArticleDescriptor descriptor)
    {
        List<Tile> tiles = getCurrentTiles(descriptor);
        // A missing page, or a side of zero or less, would divide by zero below. 0 means "unknown"
        // to callers.
        if (tiles.isEmpty() || tiles.get(0).content.size.width <= 0 || tiles.get(0).content.size.height <= 0)
        {
            return 0f;
        }
        Dimension size = tiles.get(0).content.size;
        Dimension area = getPageArea();
        // Fit inside the area keeping the aspect ratio. Example: a 1024x768 page in a 1280x720
        // area gives min(1.25, 0.9375) = 0.9375, so it fits by height with a margin at the sides.
        return Math.min((float) area.width / size.width, (float) area.height / size.height);
    }

    /**
     * @return the article the reader is on, or null
     */
    public Article getCurrentArticle()
    {
        return _folioViewModel.getCurrentArticle();
    }

    /**
     * @return the page of the current article the reader is on, from 0
     */
    public int getCurrentPage()
    {
        return _folioViewModel.getCurrentPage();
    }

    /** The described article's scale, or 1 when it is not known. */
    private float getScreenScale(ArticleDescriptor descriptor)
    {
        float scale = getScale(descriptor);
        // Scaling by the unknown scale 0 would shrink every overlay to an empty rectangle.
        return scale > 0 ? scale : 1f;
    }

    private Dimension getPageArea()
    {
        Dimension area = _folioViewModel.getPageArea();
        // Until the view reports its page area, the usable screen size stands in.
        return area != null ? area : _deviceUtils.getUsableScreenDimensions();
    }

    private LayoutType getLayoutPolicy(ArticleDescriptor descriptor, Orientation orientation)
    {
        if (descriptor == null)
        {
            return LayoutType.VERTICAL;
        }
        LayoutType layout = isPortrait(descriptor, orientation) ? descriptor.portraitLayoutPolicy : descriptor.landscapeLayoutPolicy;
        return layout != null ? layout : LayoutType.VERTICAL;
    }

    /**
     * Whether the article shows its portrait pages in the given device orientation: the pages of
     * that orientation when it has any, else those of the other.
     */
    private static boolean isPortrait(ArticleDescriptor descriptor, Orientation orientation)
    {
        boolean hasPortrait = descriptor.portraitTiles != null && !descriptor.portraitTiles.isEmpty();
        boolean hasLandscape = descriptor.landscapeTiles != null && !descriptor.landscapeTiles.isEmpty();
        // On a portrait device, portrait pages show unless the article has only landscape pages;
        // an article with no pages at all counts as portrait. On a landscape device, portrait
        // pages show only when there are no landscape pages and there are portrait ones.
        return orientation == Orientation.PORTRAIT ? hasPortrait || !hasLandscape : !hasLandscape && hasPortrait;
    }

    private static Rect scale(Rect bounds, float scale)
    {
        // Each edge is rounded on its own, so the width can differ by one from round(width *
        // scale).
        return new Rect(Math.round(bounds.left * scale), Math.round(bounds.top * scale), Math.round(bounds.right * scale),
                Math.round(bounds.bottom * scale));
    }
}
