package com.evmevex.varsity.android.folioview.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.foliomodel.Dimension;
import com.evmevex.varsity.android.foliomodel.LayoutType;
import com.evmevex.varsity.android.folioview.gesture.OnGestureListener;
import com.evmevex.varsity.android.folioview.model.FolioViewModel;
import com.evmevex.varsity.android.folioview.view.FolioDrawerLayout;
import com.evmevex.varsity.android.library.operation.ArticleParse;
import com.evmevex.varsity.android.library.operation.OperationFactory;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.FolioPart;
import com.evmevex.varsity.android.model.Section;
import com.evmevex.varsity.android.model.vo.ArticleDescriptor;
import com.evmevex.varsity.android.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Controller of the whole folio view: the folio's articles side by side, in the order of their
 * index. The pages of an article with a horizontal layout follow each other across, those of one
 * with a vertical layout down; so the reader drags across from page to page and article to article
 * ("screens"), and down through the pages of a vertical article. A drag past a quarter of the page,
 * or a fling, moves on by one. Around the page in view, the window of {@link WindowSize} is kept
 * loaded: the screens one and two away across, and in a vertical article the pages one and two away
 * down, each told its {@link WindowLocation}; what leaves the window is dropped.
 * <p/>
 * The articles' manifests are read when the controller is attached; an article that is not
 * downloaded is shown as not directly viewable. The services are injected after construction,
 * before {@link #attach}.
 */
public class FolioViewController
{
    /** Told where the reader comes to rest, and of taps on the pages. */
    public interface Listener
    {
        void onPositionChanged(Article article, int articleIndex, int articleCount, int page, int pageCount);

        void onSingleTap();
    }

    /** Speed, in density-independent pixels per second, from which a drag released moves on. */
    private static final int MIN_FLING_VELOCITY_DIPS = 400;

    private enum Axis
    {
        NONE,
        HORIZONTAL,
        VERTICAL
    }

    /** A position across: a page of a horizontal article, or a whole vertical article (page -1). */
    private static class Screen
    {
        final int articleIndex;
        final int page;

        Screen(int articleIndex, int page)
        {
            this.articleIndex = articleIndex;
            this.page = page;
        }
    }

    @Inject
    ViewControllerFactory _viewControllerFactory;

    @Inject
    OperationFactory _operationFactory;

    @Inject
    FolioViewModel _folioViewModel;

    @Inject
    FolioViewUtils _folioViewUtils;

    @Inject
    DeviceUtils _deviceUtils;

    private final Folio _folio;
    private final Context _context;
    private final List<Article> _articles = new ArrayList<>();
    private final List<Screen> _screens = new ArrayList<>();
    private final List<Integer> _firstScreens = new ArrayList<>();
    private final Map<Integer, ArticleViewController> _articleControllers = new HashMap<>();
    /** The page last shown of each article visited. */
    private final Map<Integer, Integer> _articlePages = new HashMap<>();
    private FolioDrawerLayout _folioView = null;
    private ViewGroup _container = null;
    private Dimension _area = null;
    private Listener _listener = null;
    private int _articleIndex = 0;
    private int _page = 0;
    private boolean _started = false;

    private Axis _axis = Axis.NONE;
    /** How far the current drag has gone, towards the next screen or page when positive. */
    private int _offset = 0;
    private ValueAnimator _settleAnimator = null;

    private final View.OnLayoutChangeListener _layoutListener = new View.OnLayoutChangeListener()
    {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                int oldBottom)
        {
            // _area is never null here: the listener is added only after attach has set it.
            final Dimension area = new Dimension(right - left, bottom - top);
            // A zero size means the container is not laid out yet and is ignored; an unchanged
            // size is too.
            if (area.width > 0 && area.height > 0 && (area.width != _area.width || area.height != _area.height))
            {
                // Rebuilt after the layout pass, which must not change the views it lays out.
                view.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // onAreaChanged checks the size again, since several posts for the same
                        // size can be queued before the first one runs.
                        onAreaChanged(area);
                    }
                });
            }
        }
    };

    /**
     * Uses nothing of the object graph, so it can be built before injection.
     */
    public FolioViewController(Folio folio, Context context)
    {
        _folio = folio;
        _context = context;
    }

    /**
     * Reads the folio's articles and shows them in the folio view, at the given article and page;
     * the content loads once the controller is started.
     */
    public void attach(FolioDrawerLayout folioView, int articleIndex, int page)
    {
        _folioView = folioView;
        _container = (ViewGroup) folioView.findViewById(R.id.view_folio_content);
        folioView.setGestureListener(new Gestures());
        // Must come before buildScreens: the screens depend on each article's layout and page
        // count, which are read from the descriptors set here.
        readArticles();
        buildScreens();

        // The container may not be laid out yet at attach. The page area last stored is used then,
        // or else the usable screen size.
        if (_container.getWidth() > 0 && _container.getHeight() > 0)
        {
            _area = new Dimension(_container.getWidth(), _container.getHeight());
        }
        else
        {
            _area = _folioViewModel.getPageArea() != null ? _folioViewModel.getPageArea() : _deviceUtils.getUsableScreenDimensions();
        }
        _folioViewModel.setPageArea(_area);
        // Added only after _area is set, because the listener compares the new size with it.
        _container.addOnLayoutChangeListener(_layoutListener);

        // With no articles there is no position, and the index and page stay 0. Otherwise the
        // index is clamped to the articles and the page is clamped in setPosition.
        if (!_articles.isEmpty())
        {
            setPosition(Math.max(0, Math.min(articleIndex, _articles.size() - 1)), page);
        }
    }

    public void setListener(Listener listener)
    {
        _listener = listener;
    }

    /** The folio's articles, in order. */
    public List<Article> getArticles()
    {
        return Collections.unmodifiableList(_articles);
    }

    /**
     * @return the index of the article with that id, or -1
     */
    public int getArticleIndex(String articleId)
    {
        for (int index = 0; index < _articles.size(); index++)
        {
            if (_articles.get(index).getId().equals(articleId))
            {
                return index;
            }
        }
        return -1;
    }

    /** The index of the article the reader is on. */
    public int getArticleIndex()
    {
        return _articleIndex;
    }

    /** The page of the current article the reader is on, from 0. */
    public int getPage()
    {
        return _page;
    }

    /**
     * Shows the page of the article (kept within the article) at once.
     */
    public void goTo(int articleIndex, int page)
    {
        // An index out of range is ignored here, whereas attach clamps it.
        if (articleIndex >= 0 && articleIndex < _articles.size())
        {
            setPosition(articleIndex, page);
        }
    }

    /** The folio is on screen: the window around the page shown is loaded. */
    public void start()
    {
        // Set before updateWindow and setFocus, which do nothing while the controller is not
        // started.
        _started = true;
        updateWindow();
        setFocus(true);
    }

    /** The folio is off screen: everything loaded is freed until it starts again. */
    public void stop()
    {
        // Stopped first, so a settle in progress cannot move the position after the folio has left
        // the screen.
        stopSettling();
        setFocus(false);
        for (ArticleViewController controller : _articleControllers.values())
        {
            controller.hide();
        }
        // The controllers are hidden, not dropped; start reuses those still in the window.
        _started = false;
    }

    /** Drops every article's content and leaves the folio view. */
    public void destroy()
    {
        stopSettling();
        setFocus(false);
        destroyArticleControllers();
        _started = false;
        _container.removeOnLayoutChangeListener(_layoutListener);
        _folioView.setGestureListener(null);
    }

    private void readArticles()
    {
        for (Section section : _folio.getSections())
        {
            for (FolioPart<?> part : section.getParts())
            {
                if (part instanceof Article)
                {
                    _articles.add((Article) part);
                }
            }
        }
        // Collections.sort is stable, so articles with the same index keep their order in the
        // sections.
        Collections.sort(_articles, new Comparator<Article>()
        {
            @Override
            public int compare(Article first, Article second)
            {
                return Integer.compare(first.getIndex(), second.getIndex());
            }
        });
        for (Article article : _articles)
        {
            // Only installed articles are parsed, one after another on the calling thread. Any
            // other article, or one that fails to parse, has no descriptor and counts as not
            // horizontal.
            if (article.isInstalled())
            {
                ArticleParse parse = _operationFactory.createArticleParse(article, false);
                parse.run();
                ArticleDescriptor descriptor = parse.getArticleDescriptor();
                if (descriptor != null)
                {
                    _folioViewModel.setArticleDescriptor(article, descriptor);
                }
                else
                {
                    DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Cannot read article %s of %s", article.getId(), _folio);
                }
            }
        }
    }

    private void buildScreens()
    {
        for (int index = 0; index < _articles.size(); index++)
        {
            // _firstScreens[i] is the first screen of article i. E.g. a horizontal article of 3
            // pages, then a vertical one, then a horizontal one of 2 pages give screens 0-2, 3 and
            // 4-5, and _firstScreens [0, 3, 4].
            _firstScreens.add(_screens.size());
            if (isHorizontal(index))
            {
                for (int page = 0; page < getPageCount(index); page++)
                {
                    _screens.add(new Screen(index, page));
                }
            }
            else
            {
                _screens.add(new Screen(index, -1));
            }
        }
    }

    private ArticleDescriptor getDescriptor(int articleIndex)
    {
        return _folioViewModel.getArticleDescriptor(_articles.get(articleIndex));
    }

    private int getPageCount(int articleIndex)
    {
        // At least 1, so every article has a screen and the clamps to pageCount - 1 never go below
        // 0.
        return Math.max(1, _folioViewUtils.getCurrentTiles(getDescriptor(articleIndex)).size());
    }

    private boolean isHorizontal(int articleIndex)
    {
        ArticleDescriptor descriptor = getDescriptor(articleIndex);
        return descriptor != null && _folioViewUtils.getCurrentLayoutPolicy(descriptor) == LayoutType.HORIZONTAL;
    }

    private int getScreenIndex(int articleIndex, int page)
    {
        // A vertical article takes a single screen whatever its page.
        return _firstScreens.get(articleIndex) + (isHorizontal(articleIndex) ? page : 0);
    }

    private int getCurrentScreen()
    {
        return getScreenIndex(_articleIndex, _page);
    }

    /**
     * The page an article shows next to the current position: the current page for the current
     * article; for a horizontal one, the page that borders the current screen; for a vertical one,
     * the page last shown.
     */
    private int getAnchorPage(int articleIndex)
    {
        if (articleIndex == _articleIndex)
        {
            return _page;
        }
        if (isHorizontal(articleIndex))
        {
            // The page of the neighbouring article that borders the current screen: the first page
            // of one after it, the last page of one before it.
            return articleIndex > _articleIndex ? 0 : getPageCount(articleIndex) - 1;
        }
        Integer page = _articlePages.get(articleIndex);
        return page != null ? page : 0;
    }

    private void setPosition(int articleIndex, int page)
    {
        // Any settle or drag is dropped, and the old article is unfocused while _articleIndex
        // still names it.
        stopSettling();
        _axis = Axis.NONE;
        _offset = 0;
        setFocus(false);
        _articleIndex = articleIndex;
        _page = Math.max(0, Math.min(page, getPageCount(articleIndex) - 1));
        // Remembered so that a vertical article comes back at this page through getAnchorPage.
        _articlePages.put(articleIndex, _page);
        _folioViewModel.setCurrentPosition(_articles.get(articleIndex), _page);
        updateWindow();
        // After updateWindow, so that the controller of the new article exists to take the focus.
        setFocus(true);
        if (_listener != null)
        {
            _listener.onPositionChanged(_articles.get(articleIndex), articleIndex, _articles.size(), _page, getPageCount(articleIndex));
        }
    }

    private void setFocus(boolean focused)
    {
        ArticleViewController controller = _articleControllers.get(_articleIndex);
        // Unfocusing is allowed while stopped; focusing is allowed only when started.
        if (controller != null && (_started || !focused))
        {
            controller.setFocused(focused);
        }
    }

    /**
     * Works out where each screen and page of the window is, builds the article controllers that
     * come into it, drops those that leave, and tells the rest where their pages are.
     */
    private void updateWindow()
    {
        if (!_started || _screens.isEmpty())
        {
            return;
        }
        int currentScreen = getCurrentScreen();
        Map<Integer, Map<Integer, WindowLocation>> locations = new HashMap<>();

        WindowSize across = new WindowSize();
        across.setLocationsToInitialValues();
        across.setCenterLocation(WindowLocation.IN_VIEW);
        across.unconsumeAroundHorizontalSlice(new int[2], currentScreen, 0, _screens.size() - 1);
        for (WindowLocation location : WindowLocation.values())
        {
            if (across.get(location))
            {
                // For every location set, the screen at its distance must lie within _screens, or
                // this index is out of range.
                Screen screen = _screens.get(currentScreen + location.getDistanceFromInView());
                // A vertical screen (page -1) stands for its article at its anchor page.
                addLocation(locations, screen.articleIndex, screen.page >= 0 ? screen.page : getAnchorPage(screen.articleIndex), location);
            }
        }
        // The pages down are loaded only in a vertical current article. IN_VIEW is skipped there,
        // because the page in view was already added as the current screen.
        if (!isHorizontal(_articleIndex))
        {
            WindowSize down = new WindowSize();
            down.setLocationsToInitialValues();
            down.setCenterLocation(WindowLocation.IN_VIEW);
            down.unconsumeAroundVerticalSlice(new int[2], _page, 0, getPageCount(_articleIndex) - 1);
            for (WindowLocation location : WindowLocation.values())
            {
                if (location != WindowLocation.IN_VIEW && down.get(location))
                {
                    addLocation(locations, _articleIndex, _page + location.getDistanceFromInView(), location);
                }
            }
        }

        for (Iterator<Map.Entry<Integer, ArticleViewController>> iterator = _articleControllers.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry<Integer, ArticleViewController> entry = iterator.next();
            // Articles with no location left are destroyed and their views removed. The iterator
            // is used so that removing entries during the loop is allowed.
            if (!locations.containsKey(entry.getKey()))
            {
                entry.getValue().destroy();
                _container.removeView(entry.getValue().getView());
                iterator.remove();
            }
        }
        for (Map.Entry<Integer, Map<Integer, WindowLocation>> entry : locations.entrySet())
        {
            ArticleViewController controller = getArticleController(entry.getKey());
            // The page is set before the locations, so each article is scrolled to its anchor page
            // when it learns where its pages are.
            controller.setCurrentPage(getAnchorPage(entry.getKey()));
            controller.setPageLocations(entry.getValue());
        }
        // Placed last, once every controller in the window exists.
        placeArticles();
    }

    private static void addLocation(Map<Integer, Map<Integer, WindowLocation>> locations, int articleIndex, int page,
            WindowLocation location)
    {
        Map<Integer, WindowLocation> pages = locations.get(articleIndex);
        if (pages == null)
        {
            pages = new HashMap<>();
            locations.put(articleIndex, pages);
        }
        // A later location for the same page of an article replaces the earlier one.
        pages.put(page, location);
    }

    private ArticleViewController getArticleController(int articleIndex)
    {
        ArticleViewController controller = _articleControllers.get(articleIndex);
        if (controller == null)
        {
            Article article = _articles.get(articleIndex);
            controller = _viewControllerFactory.createArticleController(article, articleIndex, _context, getAnchorPage(articleIndex),
                    getDescriptor(articleIndex) != null, _context.getResources().getDisplayMetrics().densityDpi, _area);
            // Every article view fills the container and is moved across only by its translation
            // in placeArticles.
            _container.addView(controller.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            _articleControllers.put(articleIndex, controller);
        }
        return controller;
    }

    private void destroyArticleControllers()
    {
        for (ArticleViewController controller : _articleControllers.values())
        {
            controller.destroy();
            _container.removeView(controller.getView());
        }
        _articleControllers.clear();
    }

    /**
     * Puts each article view at its screen's place across, moved by the drag: a drag towards
     * another page of the current horizontal article, or down a vertical one, scrolls that article;
     * a drag towards another article moves them all.
     */
    private void placeArticles()
    {
        int currentScreen = getCurrentScreen();
        int translation = 0;
        int scroll = 0;
        if (_axis == Axis.HORIZONTAL && _offset != 0)
        {
            // _offset is non-zero here, so the screen index is one either side of the current
            // screen. allowScroll only lets the offset grow towards a side that has a screen.
            if (_screens.get(currentScreen + Integer.signum(_offset)).articleIndex == _articleIndex)
            {
                // The next screen is in the same article, so the article scrolls and nothing is
                // translated.
                scroll = _offset;
            }
            else
            {
                translation = _offset;
            }
        }
        else if (_axis == Axis.VERTICAL)
        {
            scroll = _offset;
        }
        for (ArticleViewController controller : _articleControllers.values())
        {
            int articleIndex = controller.getArticleIndex();
            int screen = getScreenIndex(articleIndex, getAnchorPage(articleIndex));
            // E.g. width 1080, an article 2 screens on, a drag of 300: 2 * 1080 - 300 = 1860.
            controller.getView().setTranslationX((screen - currentScreen) * _area.width - translation);
            // Only the current article follows the drag; the others are kept at offset 0.
            controller.setScrollOffset(articleIndex == _articleIndex ? scroll : 0);
        }
    }

    private void onAreaChanged(Dimension area)
    {
        if (area.width == _area.width && area.height == _area.height)
        {
            return;
        }
        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Page area of %s: %dx%d", _folio, area.width, area.height);
        _area = area;
        _folioViewModel.setPageArea(area);
        setFocus(false);
        // The controllers are built for the old area, so all of them are rebuilt for the new one.
        destroyArticleControllers();
        updateWindow();
        setFocus(true);
    }

    /** Brings the drag to rest at the given offset, then moves on in the direction, if any. */
    private void settle(int target, final int direction)
    {
        // Runs from the drag's offset to 0 (back) or to plus or minus a full page (on).
        _settleAnimator = ValueAnimator.ofInt(_offset, target);
        _settleAnimator.setDuration(_context.getResources().getInteger(android.R.integer.config_shortAnimTime));
        _settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                _offset = (Integer) animation.getAnimatedValue();
                placeArticles();
            }
        });
        _settleAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Cleared before finishMove, so that the stopSettling in setPosition finds nothing
                // to cancel.
                _settleAnimator = null;
                finishMove(direction);
            }
        });
        _settleAnimator.start();
    }

    private void finishMove(int direction)
    {
        // Direction 0 springs back to the same position.
        if (direction == 0)
        {
            _axis = Axis.NONE;
            _offset = 0;
            placeArticles();
        }
        else if (_axis == Axis.HORIZONTAL)
        {
            // The neighbouring screen; a vertical article is entered at its anchor page.
            Screen screen = _screens.get(getCurrentScreen() + direction);
            setPosition(screen.articleIndex, screen.page >= 0 ? screen.page : getAnchorPage(screen.articleIndex));
        }
        else
        {
            // A vertical drag moves one page within the article; setPosition clamps it.
            setPosition(_articleIndex, _page + direction);
        }
    }

    private void stopSettling()
    {
        if (_settleAnimator != null)
        {
            ValueAnimator animator = _settleAnimator;
            // Cleared and its listeners removed before cancel, because cancel ends the animation
            // and onAnimationEnd would otherwise call finishMove.
            _settleAnimator = null;
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    /** The folio view's gestures: drags between pages and articles, and taps. */
    private class Gestures extends OnGestureListener.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent event)
        {
            // No drag is started while stopped, while settling, or with no screens.
            if (!_started || _settleAnimator != null || _screens.isEmpty())
            {
                return false;
            }
            _axis = Axis.NONE;
            _offset = 0;
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event)
        {
            if (_listener != null)
            {
                _listener.onSingleTap();
            }
            return true;
        }

        @Override
        public Vector2D allowScroll(Vector2D delta)
        {
            if (_settleAnimator != null || _screens.isEmpty())
            {
                // Nothing is taken while a settle runs; the animation owns _offset.
                return new Vector2D(0, 0);
            }
            if (_axis == Axis.NONE)
            {
                // The axis is picked from the first non-zero delta and kept for the rest of the
                // drag, with ties going across. Down is allowed only in a vertical article with
                // more than 1 page.
                if (Math.abs(delta.x) >= Math.abs(delta.y) && delta.x != 0)
                {
                    _axis = Axis.HORIZONTAL;
                }
                else if (Math.abs(delta.y) > Math.abs(delta.x) && !isHorizontal(_articleIndex) && getPageCount(_articleIndex) > 1)
                {
                    _axis = Axis.VERTICAL;
                }
                else
                {
                    // The axis stays NONE, so the next delta may still pick one.
                    return new Vector2D(0, 0);
                }
            }
            boolean horizontal = _axis == Axis.HORIZONTAL;
            int size = horizontal ? _area.width : _area.height;
            int currentScreen = getCurrentScreen();
            boolean hasNext = horizontal ? currentScreen < _screens.size() - 1 : _page < getPageCount(_articleIndex) - 1;
            boolean hasPrevious = horizontal ? currentScreen > 0 : _page > 0;
            // Kept within one page either way, and at 0 on a side with no screen or page. E.g.
            // width 1080: 1000 + 200 gives 1080, and at the last screen any positive value gives
            // 0.
            int offset = Math.max(hasPrevious ? -size : 0, Math.min(_offset + (horizontal ? delta.x : delta.y), hasNext ? size : 0));
            // Only the part taken is returned.
            int accepted = offset - _offset;
            _offset = offset;
            placeArticles();
            return horizontal ? new Vector2D(accepted, 0) : new Vector2D(0, accepted);
        }

        @Override
        public void onScrollEnd(Vector2D velocity)
        {
            // A drag that picked no axis or came back to 0 has nothing to settle.
            if (_axis == Axis.NONE || _offset == 0)
            {
                _axis = Axis.NONE;
                return;
            }
            boolean horizontal = _axis == Axis.HORIZONTAL;
            int size = horizontal ? _area.width : _area.height;
            int speed = horizontal ? velocity.x : velocity.y;
            // E.g. a density of 3 gives 1200 pixels per second.
            float minFling = MIN_FLING_VELOCITY_DIPS * _context.getResources().getDisplayMetrics().density;
            // Moves on past a quarter page (E.g. width 1080: more than 270) or on a fast enough
            // release in the direction of the drag; otherwise 0 springs back.
            int direction = Math.abs(_offset) > size / 4 || (Math.abs(speed) > minFling && Integer.signum(speed) == Integer.signum(_offset))
                    ? Integer.signum(_offset) : 0;
            settle(direction * size, direction);
        }
    }
}
