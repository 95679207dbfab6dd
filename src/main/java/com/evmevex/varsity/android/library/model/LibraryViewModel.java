package com.evmevex.varsity.android.library.model;

import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.signal.collection.SignalingMap;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The folios the library grid shows: those of the {@link LibraryModel} whose title holds the
 * filter constraint (all of them without one), the newest first. Each update makes a new list and
 * then dispatches {@link #getChangedSignal()}; the library's folios coming and going update it.
 */
@Singleton
public class LibraryViewModel
{
    /** Newest first; folios without a date after the others, then by id. */
    private static final Comparator<Folio> NEWEST_FIRST = new Comparator<Folio>()
    {
        @Override
        public int compare(Folio a, Folio b)
        {
            Date dateA = a.getDate();
            Date dateB = b.getDate();
            // Equal dates fall through to the id order.
            if (dateA != null && dateB != null && !dateA.equals(dateB))
            {
                return dateB.compareTo(dateA);
            }
            if ((dateA == null) != (dateB == null))
            {
                // A folio without a date sorts after one with a date. If neither has a date, the
                // ids decide.
                return dateA == null ? 1 : -1;
            }
            return a.getId().compareTo(b.getId());
        }
    };

    private final LibraryModel _libraryModel;
    private final BackgroundExecutor _executor;
    private final SignalFactory.SignalImpl<Void> _changedSignal;
    /**
     * This makes sure the handlers are added to the library once, even when updates run at the
     * same time.
     */
    private final AtomicBoolean _listeningToLibrary = new AtomicBoolean(false);
    private volatile List<Folio> _displayableFolios = Collections.emptyList();
    private volatile String _filterConstraint = null;

    private final Signal.Handler<List<Folio>> _libraryFoliosHandler = new Signal.Handler<List<Folio>>()
    {
        @Override
        public void onDispatch(List<Folio> folios)
        {
            updateDisplayableFoliosAsync();
        }
    };

    @Inject
    public LibraryViewModel(LibraryModel libraryModel, SignalFactory signalFactory, BackgroundExecutor executor)
    {
        _libraryModel = libraryModel;
        _executor = executor;
        _changedSignal = signalFactory.createSignal();
    }

    public Signal<Void> getChangedSignal()
    {
        return _changedSignal;
    }

    public List<Folio> getDisplayableFolios()
    {
        return _displayableFolios;
    }

    /**
     * Takes effect at the next update. Null or empty shows every folio.
     */
    public void setFilterConstraint(String constraint)
    {
        _filterConstraint = constraint;
    }

    /**
     * Updates the list on the background executor.
     */
    public void updateDisplayableFoliosAsync()
    {
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                updateDisplayableFolios();
            }
        });
    }

    /**
     * Updates the list on the calling thread, which it may block on the library's database.
     */
    public void updateDisplayableFolios()
    {
        // One update builds the list at a time. The signal is dispatched outside the lock, so its
        // handlers never run holding it.
        synchronized (this)
        {
            // The library's folios are read from the database on first use, so the view model
            // starts listening to them here, off the main thread, rather than when it is built.
            SignalingMap<String, Folio> libraryFolios = _libraryModel.getFolios();
            if (!_listeningToLibrary.getAndSet(true))
            {
                libraryFolios.getAddSignal().add(_libraryFoliosHandler);
                libraryFolios.getRemoveSignal().add(_libraryFoliosHandler);
            }

            // The constraint and the titles are both lowercased in the default locale, so "Spring"
            // matches "SPRING ISSUE".
            String constraint = _filterConstraint == null ? "" : _filterConstraint.trim().toLowerCase(Locale.getDefault());
            @SuppressWarnings("unchecked")
            Collection<Folio> folios = ((Map<String, Folio>) libraryFolios.clone()).values();
            List<Folio> displayableFolios = new ArrayList<Folio>();
            for (Folio folio : folios)
            {
                String title = folio.getIssueTitle();
                // A folio without a title shows only when there is no constraint.
                if (constraint.isEmpty() || (title != null && title.toLowerCase(Locale.getDefault()).contains(constraint)))
                {
                    displayableFolios.add(folio);
                }
            }
            Collections.sort(displayableFolios, NEWEST_FIRST);
            // A new list is published through a volatile field. Readers get either the old list or
            // the finished new one.
            _displayableFolios = displayableFolios;
        }
        _changedSignal.dispatch(null);
    }
}
