package com.evmevex.varsity.android.folioview.controller;

import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.signal.SignalFactory;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The positions visited inside one folio before each jump (a table-of-contents entry or a link),
 * so that the reader can go back to them, the last one first. Its signal dispatches whether there
 * is a position to go back to each time the stack changes.
 */
public class FolioBackStackManager
{
    /** A position in the folio: an article and a page of it, from 0. */
    public static class Position
    {
        public final Article article;
        public final int page;

        Position(Article article, int page)
        {
            this.article = article;
            this.page = page;
        }
    }

    private final Folio _folio;
    private final FolioViewUtils _folioViewUtils;
    private final SignalFactory.SignalImpl<Boolean> _changedSignal;
    private final Deque<Position> _positions = new ArrayDeque<>();

    public FolioBackStackManager(Folio folio, SignalFactory signalFactory, FolioViewUtils folioViewUtils)
    {
        _folio = folio;
        _folioViewUtils = folioViewUtils;
        _changedSignal = signalFactory.createSignal();
    }

    /**
     * Records where the reader is now, when that is in this folio.
     */
    public void pushCurrentPosition()
    {
        Article article = _folioViewUtils.getCurrentArticle();
        // Positions in another folio, or in an article with no folio, are not recorded; folios are
        // matched by local storage id.
        if (article != null && article.getFolio() != null
                && article.getFolio().getLocalStorageId().equals(_folio.getLocalStorageId()))
        {
            // push adds at the head and pop's poll takes from the head, so the last position
            // recorded comes back first.
            _positions.push(new Position(article, _folioViewUtils.getCurrentPage()));
            // After a push the stack is never empty, so true is dispatched without asking.
            _changedSignal.dispatch(true);
        }
    }

    public boolean canGoBack()
    {
        return !_positions.isEmpty();
    }

    /**
     * Takes the last position recorded off the stack.
     *
     * @return the position, or null when there is none
     */
    public Position pop()
    {
        // poll gives null on an empty stack instead of throwing.
        Position position = _positions.poll();
        if (position != null)
        {
            // Nothing is dispatched when the stack was already empty, since nothing changed.
            _changedSignal.dispatch(canGoBack());
        }
        return position;
    }

    /**
     * Dispatches {@link #canGoBack()} after each change.
     */
    public Signal<Boolean> getChangedSignal()
    {
        return _changedSignal;
    }
}
