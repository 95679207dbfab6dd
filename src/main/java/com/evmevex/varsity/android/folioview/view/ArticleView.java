package com.evmevex.varsity.android.folioview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evmevex.varsity.android.foliomodel.LayoutType;

import java.util.HashMap;
import java.util.Map;

/**
 * The view of one article inside the folio view: the article's pages laid end to end, one page
 * area each, top to bottom for a vertical layout and left to right for a horizontal one. The view
 * is one page area in size and scrolls to the page shown; only the pages near it are added.
 */
public class ArticleView extends FrameLayout
{
    /**
     * Each added page view with its page index, which fixes where it sits along the layout.
     */
    private final Map<View, Integer> _pages = new HashMap<>();
    private LayoutType _layoutPolicy = LayoutType.VERTICAL;
    private int _page = 0;
    private int _offset = 0;

    public ArticleView(Context context)
    {
        super(context);
    }

    public void setLayoutPolicy(LayoutType layoutPolicy)
    {
        _layoutPolicy = layoutPolicy;
        placePages();
    }

    /** Adds the view of a page, filling the page's area. */
    public void addPage(View pageView, int page)
    {
        _pages.put(pageView, page);
        addView(pageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        placePages();
    }

    public void removePage(View pageView)
    {
        _pages.remove(pageView);
        // The other pages keep their places, so nothing needs placing again.
        removeView(pageView);
    }

    /**
     * Shows the page, moved by an offset along the layout (positive towards the next page), as
     * while it is being dragged.
     */
    public void scrollToPage(int page, int offset)
    {
        _page = page;
        _offset = offset;
        placePages();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Page places depend on the view's size; before the first layout it is 0 and every page
        // sits at the origin.
        placePages();
    }

    private void placePages()
    {
        boolean horizontal = _layoutPolicy == LayoutType.HORIZONTAL;
        int size = horizontal ? getWidth() : getHeight();
        for (Map.Entry<View, Integer> page : _pages.entrySet())
        {
            // Page n sits n page sizes along the layout: with a height of 800, page 2 sits at y
            // 1600, and showing page 2 with offset 100 scrolls to y 1700.
            page.getKey().setTranslationX(horizontal ? page.getValue() * size : 0);
            page.getKey().setTranslationY(horizontal ? 0 : page.getValue() * size);
        }
        scrollTo(horizontal ? _page * size + _offset : 0, horizontal ? 0 : _page * size + _offset);
    }
}
